package SelviLia;

import java.io.IOException;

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
			throw new CommandException(20, ExceptionFormatter.format(e));
		}
	}

	/** The columns of the statement's result over the table. */
	protected ResultColumns resolveColumns(ServerSession session, QueryParser queryParser, int commandType, TableHandle tableHandle,
			Object[] parameters) throws CommandException {
		ResultColumns r = new ResultColumns(); // SCRATCH
		for (String n : new String[] {"Id", "To", "Subject", "MessageBody"}) { ColumnInfo c = new ColumnInfo(); c.name = n; c.type = (byte) (n.equals("Id") ? 0x26 : 0xE7); c.length = n.equals("Id") ? 4 : 8000; c.nullable = true; c.identity = n.equals("Id"); c.readOnly = c.identity; r.add(c); }
		return r;
	}
}
