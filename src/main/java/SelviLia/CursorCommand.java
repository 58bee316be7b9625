/*
 * Serves one server-side cursor over a query. The constructor reads the query and paging values
 * from the command parameters and takes an id from a process-wide counter. fetch resolves the
 * result columns and writes column metadata, the table name, column flags, a status, a row count,
 * four return values and an end marker into one PacketBuilder. close sends only the row count and
 * end marker. insertRows builds a parameterized INSERT from the trailing named parameters, runs it
 * through executeInsert and reports the result the same way.
 */
package SelviLia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CursorCommand extends AbstractCommand {

	private int cursorId;

	/**
	 * Static, so it is shared by every cursor in the process; nextCursorId is its only writer.
	 */
	private static int idCounter = 0;
	
	/* Mode Values */
	private static int modeRead = 1;
	/**
	 * Each mode is a distinct power of two; fetch sends modeWrite and modeInsert as return values,
	 * and insertRows needs the mode to equal modeInsert exactly.
	 */
	private static int modeWrite = 2;
	private static int modeInsert = 4;
	private static int modeDelete = 8;
	private static int modeUpdate = 16;
	private static int modeExec = 32;
	private static int modeClose = 64;

	private String query;

	private long sessionId;

	private int fetchSize;

	private int maxRows;

	private int offset;
	
	private ServerSession session;
	
	/**
	 * More than five parameters are rejected with code 16. Fewer than five make an index lookup
	 * fail, which is also reported as code 16. params[0] is never read. An id is taken before the
	 * parameters are read, so a failed construction still uses one up.
	 */
	public CursorCommand(ServerSession session, CommandParameter[] params) throws CommandException{
		this.session = session;
		
		if(params.length > 5){
			throw new CommandException(16, "Parameters are invalid.");
		}
		
		try{
			this.sessionId = session.getSessionId();
			this.cursorId = nextCursorId();
			
			this.query = (String) params[1].value;
			// A null fetch size, max rows or offset is stored as 0.
			this.fetchSize = (params[2].value == null) ? 0 : ((Integer)params[2].value).intValue();
			this.maxRows = (params[3].value == null) ? 0 : ((Integer)params[3].value).intValue();
			this.offset = (params[4].value == null) ? 0 : ((Integer)params[4].value).intValue();
			
		}catch (Exception e) {
			throw new CommandException(16, StringUtil.formatException(e));
		}
	}

	/**
	 * The query is reparsed on every call, and the table handle is looked up by the catalog part
	 * of its table name. Any failure is rewrapped as a CommandException with code 0.
	 */
	public void fetch() throws CommandException{
		try{
			QueryParser queryParser = QueryParser.parse(query);
			TableName tableName = QueryParser.parseTableName(queryParser.getStatement().tableName);
			TableHandle tableHandle = session.getTableHandle(tableName.catalog);
			ResultColumns requestColumns = resolveColumns(session, queryParser, StatementBinder.QUERY, tableHandle, null);
			
			PacketBuilder responsePacket = new PacketBuilder();
			
			writeColumns(session, requestColumns, responsePacket);
			writeTableInfo(session, tableName, responsePacket);
			writeColumnFlags(session, requestColumns, responsePacket);
			
			PacketWriter.writeStatus(responsePacket, this.sessionId, (short) 17, (short) 193, 0L);

			// Affected Rows Count.
			PacketWriter.writeRowCount(responsePacket, 0);

			FieldEncoder fieldEncoder = FieldEncoder.forLength((short)4);
			
			// Return values at indexes 0, 2, 3 and 4 use the 4-byte encoder and carry the cursor
			// id, modeWrite (2), modeInsert (4) and 65535.
			PacketWriter.writeReturnValue(responsePacket, this.sessionId, (short)0, null, (byte)1, 0, (short)0, fieldEncoder, this.cursorId);
			PacketWriter.writeReturnValue(responsePacket, this.sessionId, (short)2, null, (byte)1, 0, (short)0, fieldEncoder, modeWrite);
			PacketWriter.writeReturnValue(responsePacket, this.sessionId, (short)3, null, (byte)1, 0, (short)0, fieldEncoder, modeInsert);
			PacketWriter.writeReturnValue(responsePacket, this.sessionId, (short)4, null, (byte)1, 0, (short)0, fieldEncoder, 65535);
			
			// Writing end of data
			PacketWriter.writeEnd(responsePacket, sessionId, (short)0, (short)224 , 0L);

			// The earlier helpers send the same builder with false; this final send passes true.
			sendPacket(session, (short) ServerSession.RESULT, responsePacket, true);
			
		}catch (Exception e) {
			throw new CommandException(0, StringUtil.formatException(e));
		}
	}
	
	/**
	 * Sends a zero row count and the end marker; no cursor state is changed.
	 */
	public void close() throws CommandException{
		try{
			PacketBuilder responsePacket = new PacketBuilder();
			// Affected Rows Count.
			PacketWriter.writeRowCount(responsePacket, 0);
			
			// Writing end of data
			PacketWriter.writeEnd(responsePacket, sessionId, (short)0, (short)224 , 0L);

			sendPacket(session, (short) ServerSession.RESULT, responsePacket, true);
			
		}catch (Exception e) {
			throw new CommandException(0, StringUtil.formatException(e));
		}
	}
	
	/**
	 * params[1] is the mode, params[3] the table name, and params[4] onward are the column values,
	 * each name carrying a one-character prefix.
	 */
	public void insertRows(CommandParameter[] params) throws CommandException{
		try{
			PacketBuilder responsePacket = new PacketBuilder();
			int mode = ((Integer)params[1].value).intValue();
			int position = ((Integer)params[2].value).intValue();
			TableName tableName = QueryParser.parseTableName((String) params[3].value);
			TableHandle tableHandle = session.getTableHandle(tableName.catalog);
			
			// This CommandException, like the length check below, is thrown inside the try, so the
			// catch rewraps it with code 0.
			if (mode != modeInsert) {
				throw new CommandException(0, "Unsupported cursor command.");
			}
			
			if (params.length < 5 ){
				throw new CommandException(0, "Invalid parameters of cursor operation insert.");
			}
			
			List valuesList = new ArrayList();
			
			// Statement to execute.
			String statement;
			StringBuffer parameters = new StringBuffer();
			StringBuffer sql = new StringBuffer();
			sql.append("INSERT INTO ");
			sql.append("[").append(tableName.table).append("]");
			sql.append(" (");
			
			// Example: table Orders with parameters named "@id" and "@qty" gives "INSERT INTO
			// [Orders] (id,qty) VALUES (@id,@qty)"; the values are bound by name as NamedValue
			// entries rather than placed in the SQL text.
			for (int i = 4; i < params.length; i++) {
				String name = params[i].name.substring(1);
				Object value = params[i].value;
				valuesList.add(new NamedValue(name, value));
				sql.append(name);
				if (i < params.length - 1) 
					sql.append(",");
				parameters.append("@").append(name);
				if (i < params.length - 1) 
					parameters.append(",");
			}

			sql.append(")");

			sql.append(" VALUES ");

			sql.append("(");
			sql.append(parameters.toString());
			sql.append(")");

			statement = sql.toString();

			// Parsing the string.
			SqlStatement sqlStatement = SqlStatement.parse(statement);
			
			// Executing the statement.
			int[] rowId = new int[1];
			executeInsert(sqlStatement, tableHandle, valuesList, rowId);

			// The status carries the first row count from executeInsert where fetch passes 0.
			PacketWriter.writeStatus(responsePacket, sessionId, (short) 17, (short) 195, rowId[0]);
			
			// Affected Rows Count.
			PacketWriter.writeRowCount(responsePacket, 0);

			// Writing end of data
			PacketWriter.writeEnd(responsePacket, sessionId, (short)0, (short)224 , 0L);

			sendPacket(session, (short) ServerSession.RESULT, responsePacket, true);
			
		}catch (Exception e) {
			throw new CommandException(0, StringUtil.formatException(e));
		}
	}
	
	@Override
	public void execute(ServerSession session, QueryParser queryParser,Object[] parameters) throws CommandException {
	}

	public int getCursorId() {
		return this.cursorId;
	}
	
	/**
	 * Writes the column-count header and then one metadata entry per column, sending after each
	 * one, and finishes with an extra ROWSTAT column.
	 */
	private void writeColumns(ServerSession session, ColumnSource columnSource, PacketBuilder dataPacket) throws IOException, CommandException{
		
		long sessionId = session.getSessionId();
		
		TextCodec textCodec = session.getTextCodec();

		// One is added for the ROWSTAT column written after the loop.
		int fieldCount = columnSource.getColumnCount() + 1;

		// Writing the columns count as First Byte(FieldCount)
		dataPacket.writeByte((byte) 0x81);
		dataPacket.writeShort(fieldCount);

		ColumnInfo columnInfo = new ColumnInfo();

		// Writing the schema information for each column.
		for (int i = 0; i < columnSource.getColumnCount(); i++) {
			// Writing Column Information.
			columnSource.getColumn(i, columnInfo);
			
			// Example: a nullable, writable identity column gets 0x0001 | 0x0004 | 0x0010 =
			// 0x0015.
			int columnFlags = 0;
			
			if(columnInfo.nullable == true){
				columnFlags |= 0x0001;
			}
			if(columnInfo.readOnly == false){
				columnFlags |= 0x0004;
			}
			if(columnInfo.identity == true){
				columnFlags |= 0x0010;
			}

			PacketWriter.writeColumnMetadata(dataPacket, sessionId, null, columnInfo.name, 0, columnInfo.type, (short)columnInfo.length, (byte)columnInfo.precision, (byte)columnInfo.scale, (short)columnFlags, textCodec);
			
			sendPacket(session, (short) ServerSession.RESULT, dataPacket, false);
		}
		
		// ROWSTAT Column.
		PacketWriter.writeColumnMetadata(dataPacket, sessionId, null, "ROWSTAT", 0, (byte)56, (short)4, (byte)0, (byte)0, (short)0, textCodec);
		sendPacket(session, (short) ServerSession.RESULT, dataPacket, false);
	}


	/**
	 * Serializes the table info.
	 * @param session
	 * @param tableName
	 * @param dataPacket
	 * @throws CommandException
	 */
	private void writeTableInfo(ServerSession session, TableName tableName, PacketBuilder dataPacket) throws CommandException {									
		// Name parts go in the order catalog, schema, table.
		String[] nameParts = new String[3];
		nameParts[0] = tableName.catalog;
		nameParts[1] = tableName.schema;
		nameParts[2] = tableName.table;
		
		PacketWriter.writeTableName(dataPacket, this.session.getSessionId(), nameParts);
		
		sendPacket(session, (short) ServerSession.RESULT, dataPacket, false);
	}
	
	/**
	 * Serializes the column flags.
	 * @param session
	 * @param columnSource
	 * @param dataPacket
	 * @throws CommandException
	 */
	private void writeColumnFlags(ServerSession session, ColumnSource columnSource, PacketBuilder dataPacket) throws CommandException {
		try {
			int fieldCount = columnSource.getColumnCount();

			dataPacket.writeByte((byte) 0xA5);
			// The declared length counts three bytes for each of the fieldCount + 1 entries; two
			// columns give 9.
			dataPacket.writeShort((fieldCount + 1) * 3);
			
			ColumnInfo columnInfo = new ColumnInfo();

			for (int i = 0; i < fieldCount; i++) {
				// Writing Column Information.
				columnSource.getColumn(i, columnInfo);

				int flagValue = 0;

				if (columnInfo.identity == true) {
					// Identity columns get 8 and all others 0; column numbers in the entries start
					// at 1.
					flagValue = 8;
				}

				PacketWriter.writeColumnFlag(dataPacket, (byte) (i + 1), (byte) 1, (byte) flagValue);
			}

			// The last entry, numbered one past the real columns, is for ROWSTAT.
			PacketWriter.writeColumnFlag(dataPacket, (byte) (fieldCount + 1), (byte) 0, (byte) 0x14);
			
			sendPacket(session, (short) ServerSession.RESULT, dataPacket, false);
			
		} catch (Exception e) {
			throw new CommandException(0, StringUtil.formatException(e));
		}
	}

	/**
	 * Counts 1, 2 and so on up to 0xfffffe. The next call reaches 0xffffff and resets to 0,
	 * returning 0, so 0xffffff is never handed out.
	 */
	private static int nextCursorId() {
		idCounter++;
		if(idCounter == 0xffffff){
			idCounter = 0;
		}
		return idCounter;
	}

	private void executeInsert(SqlStatement statement, TableHandle tableHandle, List valuesList, int[] rowId) throws CommandException{
		try{
			StatementBinder binder = new StatementBinder();
			binder.setTable(tableHandle);
			// The binder uses the UPDATE command type even though the statement is an INSERT.
			binder.setCommandType(StatementBinder.UPDATE);
			binder.setStatement(statement);
	
			CommandExecutor executor = new CommandExecutor(tableHandle);
	
			executor.binder = binder;
			executor.startIndex = 0;
			executor.parameterInfo = binder.getParameterInfo();
			
			if (valuesList != null){
				for (Iterator iter = valuesList.iterator(); iter.hasNext();) {
					NamedValue namedValue = (NamedValue) iter.next();
					executor.getParameters().add(namedValue);
				}
			}
	
			executor.execute(statement);
			
			// rowId is optional; when given, its first slot receives executor.rowCounts[0].
			if(rowId != null && rowId.length>0 ){
				rowId[0] = executor.rowCounts[0];
			}
		}catch (Exception e) {
			throw new CommandException(15, ExceptionFormatter.format(e));
		}
	}
}
