package SelviLia;

/**
 * What a licence key grants, as the licence server tells it.
 */
public class LicenseInfo {

	/** The type of licence of the key, or "" when there is no key or the server names none. */
	public static String LIC_TYPE_OF_LICENSE(String key) {
		// An empty key returns "" without asking the licence server.
		if (StringUtil.isEmpty(key))
			return "";
		RequestParams request = new RequestParams();
		request.set("key", key);
		// A missing "type" in the server's answer also gives "".
		return StringUtil.ifNull(LicenseServer.ask("type", request).get("type"), "");
	}
}
