/*
 * Command-line entry point that handles the first matching option in this order: node id, version
 * banner, then a license install that reads answers from standard input, returning after whichever
 * runs. With none of these options it runs an email2015Daemon. Any exception prints its message
 * and exits with status -1.
 */
package cdata.jdbc.email;

import SelviLia.CommandLine;
import SelviLia.CommandLineOptions;
import SelviLia.LicenseManager;

import java.io.InputStreamReader;

public class EmailDriverMain {
	public static void main(String[] args) {
		try {
			CommandLineOptions options = CommandLine.parse(args);

			if (options.has(CommandLine.NODE_ID)) {
				System.out.println(LicenseManager.LIC_GETNODEID());
				return;
			}

			if (options.has(CommandLine.VERSION)) {
				System.out.println("\r\n" + "Acme JDBC Driver for Email 2015 (Build: 15.0.5816.0)" + "\r\n" + "Copyright (c) 2015 Acme Corp. - All rights reserved.");
				return;
			}

			if (options.has(CommandLine.INSTALL_LICENSE)) {
				email2015LicenseInstaller installer = new email2015LicenseInstaller();
				installer.setResponseReader(new InputStreamReader(System.in));
				installer.install();
				return;
			}

			email2015Daemon daemon = new email2015Daemon();

			CommandLine.runDaemon(daemon, options, "Acme JDBC Driver For Email 2015");

		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
			System.exit(-1);
		}
	}
}
