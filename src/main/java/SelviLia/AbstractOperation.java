package SelviLia;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Base of the operations that keep their request and log what they do.
 */
public abstract class AbstractOperation {

	protected OperationRequest request;

	/** Appends message (and the error, if any) to the connection's Logfile when one is set. */
	protected void log(String message, Throwable error) {
		// Without a request there is no log file, so nothing is written.
		String logfile = request == null ? null : request.get("logfile");
		if (StringUtil.isEmpty(logfile))
			return;
		try {
			// The file is opened in append mode and closed after each message, so earlier lines
			// stay in the file.
			FileWriter w = new FileWriter(logfile, true);
			w.write(new Date() + " " + getClass().getSimpleName() + ": " + message
					+ (error == null ? "" : " " + StringUtil.formatException(error)) + System.lineSeparator());
			w.close();
		} catch (IOException e) {
			// logging never fails the operation
		}
	}
}
