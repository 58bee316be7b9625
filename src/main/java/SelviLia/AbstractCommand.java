package SelviLia;

import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * A request of a daemon session that answers the client with TDS tokens.
 */
public abstract class AbstractCommand {

	public abstract void execute(ServerSession session, QueryParser queryParser, Object[] parameters) throws CommandException;

	/** Sends the packet's bytes; unless last, only whole packets go and the rest waits for more. */
	protected void sendPacket(ServerSession session, short type, PacketBuilder packet, boolean last) throws CommandException {
		try {
			session.send(type, packet, last);
		} catch (IOException e) {
			// An I/O failure reaches the client as severity 20.
			throw new CommandException(20, ExceptionFormatter.format(e));
		}
	}

	/** The columns of the statement's result over the table, with the TDS type of each. */
	protected ResultColumns resolveColumns(ServerSession session, QueryParser queryParser, int commandType, TableHandle tableHandle,
			Object[] parameters) throws CommandException {
		try {
			StatementBinder binder = new StatementBinder();
			binder.setTable(tableHandle);
			binder.setCommandType(commandType);
			binder.setStatement(queryParser.getStatement());
			ResultColumns columns = new ResultColumns();
			// Only the column metadata is used here; the source list passed in is not read
			// afterwards.
			for (ColumnMeta meta : binder.resolveColumns(new ArrayList<SqlStatement.Expr>())) {
				ColumnInfo column = new ColumnInfo();
				column.name = meta.name;
				// Every column is declared nullable, which is why the nullable TDS types INTN,
				// DATETIMN and BITN are used.
				column.nullable = true;
				if (meta.type == Types.INTEGER) { // INTN
					column.type = 0x26;
					column.length = 4;
				} else if (meta.type == Types.TIMESTAMP) { // DATETIMN
					column.type = 0x6F;
					column.length = 8;
				} else if (meta.type == Types.BOOLEAN) { // BITN
					column.type = 0x68;
					column.length = 1;
				} else { // NVARCHAR, its length in bytes
					column.type = (byte) 0xE7;
					// The length is in UTF-16 bytes, two per character, capped at 8000: size 255
					// gives 510, size 5000 gives 8000.
					column.length = Math.min(2 * meta.size, 8000);
				}
				columns.add(column);
			}
			return columns;
		} catch (RowException e) {
			// A column that cannot be resolved reaches the client as severity 16.
			throw new CommandException(16, ExceptionFormatter.format(e));
		}
	}
}
