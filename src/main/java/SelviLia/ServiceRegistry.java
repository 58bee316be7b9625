package SelviLia;

import java.util.Hashtable;

/**
 * The services an operation reaches by name: "file.service" is always there; the program registers
 * the others it creates.
 */
public class ServiceRegistry {

	private Hashtable<String, Object> services = new Hashtable<String, Object>();

	public ServiceRegistry() {
		services.put("file.service", new FileService());
	}

	public Object getService(String name) {
		return services.get(name);
	}

	public void registerService(String name, Object service) {
		services.put(name, service);
	}

	private RequestParams settings = new RequestParams();

	/** The connection's settings, given to every operation as inputs (RequestDefaults). */
	public RequestParams getSettings() {
		return settings;
	}
}
