package SelviLia;

import java.sql.SQLException;

/**
 * An error the driver reports to its JDBC caller.
 */
public class DriverSQLException extends SQLException {

	public DriverSQLException(String message) {
		// Only the message is set; the SQL state stays null and the vendor code stays 0.
		super(message);
	}
}
