package cdata.jdbc.email;

import SelviLia.LicenseManager;
import SelviLia.LicenseServer;
import SelviLia.RequestParams;
import SelviLia.StringUtil;

import java.io.BufferedReader;
import java.io.Reader;
import java.nio.file.Files;

/**
 * Installs a licence of the driver on this machine: asks for the owner and the product key, and has
 * the licence server accept the key for this machine's node id.
 */
public class email2015LicenseInstaller {

	private BufferedReader reader;

	/** Where the answers to the questions are read from. */
	public void setResponseReader(Reader reader) {
		this.reader = new BufferedReader(reader);
	}

	/** Throws with the licence server's message when it refuses the key. */
	public void install() throws Exception {
		RequestParams request = new RequestParams();
		// The product number is fixed for this driver.
		request.set("product", "13");
		request.set("name", ask("Name"));
		request.set("email", ask("Email"));
		String key = ask("Product key");
		request.set("key", key);
		// The node id ties the accepted key to this machine.
		request.set("nodeid", LicenseManager.LIC_GETNODEID());
		RequestParams answer = LicenseServer.ask("install", request);
		// A missing or non-true accepted counts as a refusal.
		if (!StringUtil.toBoolean(answer.get("accepted"), false))
			throw new Exception(answer.get("message"));
		// The key file is written only after the server accepts, as UTF-8.
		Files.write(LicenseManager.LICENSE_FILE.toPath(), key.getBytes("UTF-8"));
		System.out.println("The licence is installed.");
	}

	/** Asks until the answer is not empty; the end of the answers cancels the installation. */
	private String ask(String question) throws Exception {
		while (true) {
			System.out.print(question + ": ");
			String answer = reader.readLine();
			if (answer == null)
				throw new Exception("The licence installation was cancelled: no answer to \"" + question + "\".");
			// Answers are trimmed; a blank one asks the same question again.
			if (answer.trim().length() > 0)
				return answer.trim();
			System.out.println("An answer is required.");
		}
	}
}
