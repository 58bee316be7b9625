/*
 * A loopback HttpServer answers fixed paths with the status, content type and body listed in
 * ANSWERS, and echoes the request body and content type for any other path. Each request's From
 * header is recorded as it arrives. ObjectPair is built with a proxy ResultListener that logs
 * every listener call as "method arg0=arg1" into events. The tests load XML and JSON answers
 * through it and check the table fields, records, cached values and listener events, along with
 * the error codes for wrong, failed or unparseable answers and for unknown properties and blocked
 * edits.
 */
package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import org.junit.jupiter.api.*;

class MailCacheConnectionTest {
	/**
	 * The answer begins with a byte-order mark and a space, and the test expects the load to
	 * succeed anyway. Record m2 has no Subject, which the rows show as "".
	 */
	static final String XML = "\uFEFF <table name='inbox' key='Id' title='Inbox' timestamp='t1' end='true'>"
		+ "<attribute name='Id' type='int' key='true'/><attribute name='Subject' type='string'/>"
		+ "<record name='m1'><Id>1</Id><Subject>Hello</Subject></record><record name='m2'><Id>2</Id></record></table>";
	static final String JSON = "{\"name\": \"sent\", \"title\": \"Sent\", \"timestamp\": \"t2\", \"end\": false,"
		+ " \"columns\": [\"Id\", \"Subject\"], \"records\": [{\"name\": \"m7\", \"values\": [\"7\", \"Hi \\u00e9\"]}]}";
	/**
	 * Each answer is {status, content type, body}. /fail pairs a 500 status with broken XML, so it
	 * tests which error wins.
	 */
	static final Map<String, String[]> ANSWERS = Map.of("/xml", new String[] {"200", "text/xml", XML},
		"/json", new String[] {"200", "application/json", JSON}, "/text", new String[] {"200", "text/plain", "hello"},
		"/badxml", new String[] {"200", "text/xml", "<table"}, "/fail", new String[] {"500", "text/xml", "<table"});
	static HttpServer server;
	static String base, from;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system choose a free port, and base is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String[] a = ANSWERS.get(x.getRequestURI().getPath());
			// A path with no entry in ANSWERS, such as /echo, falls through to echoing the
			// request.
			boolean echo = a == null;
			// Overwritten on every request, so it holds the From header of the latest one.
			from = x.getRequestHeaders().getFirst("From");
			byte[] b = echo ? x.getRequestBody().readAllBytes() : a[2].getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", echo ? x.getRequestHeaders().getFirst("Content-Type") : a[1]);
			x.sendResponseHeaders(echo ? 200 : Integer.parseInt(a[0]), b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/**
	 * Static and shared between tests; connect clears it so each test sees only its own events.
	 */
	static List<String> events = new ArrayList<>();

	static ObjectPair connect() {
		events.clear();
		return new ObjectPair(Proxy.newProxyInstance(ResultListener.class.getClassLoader(), new Class[] {ResultListener.class},
			(p, m, a) -> events.add(m.getName() + " " + a[0] + "=" + a[1])), new Properties());
	}

	@Test
	void loadsAnswersIntoTheCaches() throws Exception {
		ObjectPair c = connect();
		// A two-argument PropertyRequest sets the property; the load below sends it as the From
		// header, as checked by the next assertions.
		c.getProperty(new PropertyRequest("From", "me@example.com"));
		c.loadXml(base + "/xml");
		assertEquals("me@example.com", from);
		assertEquals("inbox Inbox Id true", c.getName() + " " + c.getTitle() + " " + c.getKey() + " " + c.isEnd());
		assertEquals(List.of("Id", "Subject"), c.getAttributes());
		assertEquals("Hello", c.getCachedValue("Subject"));
		assertEquals("m2", ((TableInfo)c.getRecords().get(1)).getName());
		assertEquals(List.of(List.of("1", "Hello"), List.of("2", "")), c.getRows());
		// Each attribute is described with its type first, then every record's values are fired
		// field by field in record order.
		assertEquals("[fireTableDescribed Id=int, fireTableDescribed Subject=string, fireFieldValue Id=1, fireFieldValue Subject=Hello, "
			+ "fireFieldValue Id=2, fireFieldValue Subject=]", events.toString());

		c.loadJson(base + "/json");
		TableInfo r = (TableInfo)c.getRecords().get(0);
		assertEquals("m7 [7, Hi \u00e9]", r.getName() + " " + r.getValues());
		assertEquals("sent Sent", c.getName() + " " + c.getTitle());
		assertFalse(c.isEof());
		assertTrue(new File(c.getPath()).isFile());

		// An answer with a text/plain content type is rejected with code 202.
		assertEquals(202, assertThrows(ProviderException.class, () -> c.loadXml(base + "/text")).getCode());

		// When the cache key matches a record name the load throws with the answer's timestamp as
		// its message, and getName then returns the key.
		c.setCacheKey("m2");
		assertEquals("t1", assertThrows(ProviderException.class, () -> c.loadXml(base + "/xml")).getMessage());
		assertEquals("m2", c.getName());
		c.setCacheKey("Subject");
		assertEquals("t2", assertThrows(ProviderException.class, () -> c.loadJson(base + "/json")).getMessage());
		assertEquals("Subject", c.getName());

		assertEquals("me@example.com", c.getProperty(new PropertyRequest("From")));
		assertEquals("true", c.getProperty(new PropertyRequest("CacheContent")));
		c.onErrorCode(5, "lost");
		assertEquals("fireErrorCode 5=lost", events.get(events.size() - 1));
		events.clear();
		// Once ObjectPair is its own eventInterceptor, the load below sends no events to the proxy
		// listener.
		c.eventInterceptor = c;
		c.setCacheKey("");
		c.loadXml(base + "/xml");
		assertEquals(List.of(), events);
	}

	@Test
	void cacheAndErrorRules() throws Exception {
		ObjectPair c = connect();
		c.loadXml(base + "/xml");
		c.loadJson(base + "/json");
		// after a JSON load the file cache answers values; the memory-only parts are empty
		assertEquals(" 7 [] [] false", c.getKey() + " " + c.getCachedValue("Id") + " " + c.getAttributes() + " " + c.getRows() + " " + c.isEnd());
		assertTrue(c.hasValue("Id"));
		String cached = c.getPath();
		c.loadXml(base + "/xml");
		assertEquals("Id 1", c.getKey() + " " + c.getCachedValue("Id"));
		// closeCaches(false) deletes the cache file recorded before the XML reload.
		c.closeCaches(false);
		assertFalse(new File(cached).exists());

		// the send error wins over the parse error; a parse error alone is thrown
		assertEquals(500, assertThrows(ProviderException.class, () -> c.loadXml(base + "/fail")).getCode());
		// A parse error on its own is thrown with code 700; an unknown property gives 201.
		assertEquals(700, assertThrows(ProviderException.class, () -> c.loadXml(base + "/badxml")).getCode());
		assertEquals(201, assertThrows(ProviderException.class, () -> c.getProperty(new PropertyRequest("Nope"))).getCode());

		// without cached content the records keep no values; without caching none are kept
		c.getProperty(new PropertyRequest("CacheContent", "false"));
		c.loadXml(base + "/xml");
		assertEquals(2, c.getRecords().size());
		assertFalse(c.hasValue("Id"));
		// With caching off the load ends with isEof true.
		c.setCaching(false);
		c.loadXml(base + "/xml");
		assertTrue(c.isEof());
		c.setAllowEdit(false);
		// When editing is disallowed, renaming the table fails with code 203.
		assertEquals(203, assertThrows(ProviderException.class, () -> c.setTableName("x")).getCode());

		// an attached file is posted with the content type, and its answer parsed
		File f = File.createTempFile("req", ".xml");
		Files.writeString(f.toPath(), XML);
		// AttachedFile names the file that loadAttachment posts; the /echo path sends it back with
		// the same content type, so it is parsed like the /xml answer.
		c.getProperty(new PropertyRequest("AttachedFile", f.getPath()));
		c.setCaching(true);
		c.loadAttachment(base + "/echo");
		assertEquals("inbox", c.getName());
		f.delete();
	}
}
