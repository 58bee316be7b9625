package SelviLia;

/**
 * STAND-IN for the licence server, which cannot be reached from here. It ALWAYS REFUSES: it issues
 * no key, accepts no key and names no licence type. Every request gets accepted=false and a message.
 */
public class LicenseServer {

	public static RequestParams ask(String action, RequestParams request) {
		RequestParams answer = new RequestParams();
		answer.set("accepted", "false");
		answer.set("message", "The licence server refused the request (" + action + ").");
		return answer;
	}
}
