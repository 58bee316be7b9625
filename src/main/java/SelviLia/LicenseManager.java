package SelviLia;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The licence checks. Only the licence server (LicenseServer) can accept a key; without its
 * acceptance every check fails.
 */
public class LicenseManager {

	/** errCode values: no licence key is installed; the licence server refused the key. */
	public static final int NO_LICENSE = -1, REFUSED = -2;

	/** Where the licence key of this machine is kept once installed. */
	public static final File LICENSE_FILE = new File(System.getProperty("user.home"), ".email-jdbc.lic");

	/** The node id of this machine: a hash of its host name and hardware addresses, the same on every run. */
	public static String LIC_GETNODEID() {
		// The addresses are sorted before hashing, so the order interfaces are listed in cannot
		// change the id.
		List<String> macs = new ArrayList<String>();
		String host = "";
		try {
			host = InetAddress.getLocalHost().getHostName();
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
				if (ni.getHardwareAddress() != null && !ni.isLoopback())
					macs.add(hex(ni.getHardwareAddress()));
			Collections.sort(macs);
			// The hashed text is the host name followed by the list's text, e.g.
			// "host[0A1B2C3D4E5F, 112233445566]". Any failure here throws rather than giving a
			// weaker id.
			String hash = hex(MessageDigest.getInstance("SHA-256").digest((host + macs).getBytes("UTF-8")));
			// Takes the first 16 of the 64 hex digits, in four groups of four, e.g.
			// "1A2B-3C4D-5E6F-7A8B".
			return hash.substring(0, 4) + "-" + hash.substring(4, 8) + "-" + hash.substring(8, 12) + "-" + hash.substring(12, 16);
		} catch (Exception e) {
			throw new IllegalStateException("The node id cannot be computed: " + e.getMessage(), e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02X", x));
		return s.toString();
	}

	/** The licence key installed on this machine, or "" when there is none. */
	public static String GetMachineKey() {
		try {
			// Trimmed so that a trailing newline in the file is not part of the key. Any read
			// failure counts as no key.
			return LICENSE_FILE.isFile() ? new String(Files.readAllBytes(LICENSE_FILE.toPath()), "UTF-8").trim() : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** The installed key of the product when the licence server accepts it, else null; errCode[0] tells why. */
	public static String checkMachineKey(int product, Class<?> caller, int[] errCode) {
		return checkRuntimeKey(product, caller, null, errCode);
	}

	/** As checkMachineKey for a runtime key (null: the installed key); errCode[0] > 0 when accepted. */
	public static String checkRuntimeKey(int product, Class<?> caller, String rtk, int[] errCode) {
		String key = rtk == null ? GetMachineKey() : rtk;
		// Set before any return, so a caller always finds a reason in errCode[0].
		errCode[0] = NO_LICENSE;
		if (key.isEmpty())
			return null;
		RequestParams request = new RequestParams();
		// The product number and the caller's class name, e.g. "3:SelviLia.MailConnection".
		request.set("product", product + ":" + caller.getName());
		request.set("nodeid", LIC_GETNODEID());
		request.set("key", key);
		// A missing or unreadable "accepted" counts as refused.
		errCode[0] = StringUtil.toBoolean(LicenseServer.ask("verify", request).get("accepted"), false) ? 1 : REFUSED;
		return errCode[0] > 0 ? key : null;
	}
}
