package SelviLia;

/**
 * The tags that bring style sheets, scripts and named libraries into a page.
 */
public class ResourceIncludes {

	private static final String JQUERY_PATH = "/js/jquery.min.js";

	/** Clears the body's margin and padding, as the calendar's container expects. */
	private static final String CLEAR_BODY = "<style type='text/css'>\r\nbody {\r\n    margin:0;\r\n    padding:0;\r\n}\r\n</style>\r\n";

	/**
	 * The tags for a comma-separated list: of style sheet paths (kind "css"), of script paths (kind
	 * "javascript"), or of named libraries ("jquery", "clearBody") for any other kind.
	 */
	public static String include(String list, String kind) {
		StringBuffer sb = new StringBuffer();
		// Spaces around each name are trimmed.
		for (String name : list.split(",")) {
			name = name.trim();
			// kind is compared exactly, so "CSS" falls through to the named libraries. A name that
			// matches no library adds nothing.
			if (kind.equals("css"))
				sb.append("<link rel='stylesheet' type='text/css' href='" + name + "' />\r\n");
			else if (kind.equals("javascript"))
				sb.append(script(name));
			else if (name.equals("jquery"))
				sb.append(script(JQUERY_PATH));
			else if (name.equals("clearBody"))
				sb.append(CLEAR_BODY);
		}
		return sb.toString();
	}

	private static String script(String path) {
		return "<script type='text/javascript' src='" + path + "'></script>\r\n";
	}
}
