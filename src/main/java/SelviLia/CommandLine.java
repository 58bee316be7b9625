package SelviLia;

/**
 * Reads the program's options and starts the daemon.
 */
public class CommandLine {

	public static final String VERSION = "-version";
	public static final String NODE_ID = "-nodeid";
	public static final String INSTALL_LICENSE = "-install";
	public static final String DAEMON = "-daemon";

	public static final String USAGE = "Usage: java -jar email-jdbc.jar [-version | -nodeid | -install | -daemon [-port N] [-connection \"Name=Value;...\"]]";

	/** An unknown option, or one missing its value, throws with the usage line. */
	public static CommandLineOptions parse(String[] args) throws Exception {
		CommandLineOptions options = new CommandLineOptions();
		for (int i = 0; i < args.length; i++) {
			// Options match in any case; the values after -port and -connection keep their case.
			String arg = args[i].toLowerCase();
			if (arg.equals(VERSION) || arg.equals(NODE_ID) || arg.equals(INSTALL_LICENSE) || arg.equals(DAEMON)) {
				options.add(arg);
			} else if ((arg.equals("-port") || arg.equals("-connection")) && i + 1 < args.length) {
				if (arg.equals("-port"))
					options.port = Integer.parseInt(args[++i]);
				else
					options.connection = args[++i];
			} else {
				throw new Exception("Unknown option " + args[i] + "\r\n" + USAGE);
			}
		}
		return options;
	}

	/** Gives the daemon its settings and starts it; name is the product line it shows. */
	public static void runDaemon(DaemonBase daemon, CommandLineOptions options, String name) throws Exception {
		daemon.port = options.port;
		daemon.connection = options.connection;
		daemon.start(name);
	}
}
