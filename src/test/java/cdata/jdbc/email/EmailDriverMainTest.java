/*
 * Runs EmailDriverMain in a child JVM on the test's own class path, feeding it standard input. It
 * checks the combined output and the exit status for the version option, the node id, the licence
 * install prompts and the daemon start.
 */
package cdata.jdbc.email;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The program run as a user runs it: a JVM of its own, answers on standard input. */
public class EmailDriverMainTest {

	/**
	 * Exit status of the last run, set by run for the tests to assert.
	 */
	private int status;

	private String run(String input, String... args) throws Exception {
		// The child uses the same java binary and class path as the test, with stderr merged into
		// stdout.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator
				+ "java", "-cp", System.getProperty("java.class.path"), EmailDriverMain.class.getName()));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All answers are written and the input closed before reading, so prompts find end of
		// input after the given answers.
		p.getOutputStream().write(input.getBytes());
		p.getOutputStream().close();
		// Output is read to its end before waitFor, so a child with a full output pipe cannot
		// stall while the test waits for it to exit.
		String out = new String(p.getInputStream().readAllBytes());
		status = p.waitFor();
		return out;
	}

	@Test
	void versionBanner() throws Exception {
		assertTrue(run("", "-version").contains("JDBC Driver for Email 2015 (Build: "));
		assertEquals(0, status);
		// A shortened option is not accepted: usage is printed and the status is non-zero.
		assertTrue(run("", "-vers").contains("Usage: "));
		assertNotEquals(0, status);
	}

	@Test
	void nodeIdIsStable() throws Exception {
		String first = run("", "-nodeid").trim();
		assertEquals(0, status);
		assertFalse(first.isEmpty());
		// Two separate processes print the same id.
		assertEquals(first, run("", "-nodeid").trim());
	}

	@Test
	void licenceInstallRefused() throws Exception {
		String out = run("\nJane Doe\njane@example.com\nKEY-1\n", "-install");
		// An empty first answer makes the Name prompt repeat before the remaining answers are
		// read.
		assertTrue(out.startsWith("Name: An answer is required." + System.lineSeparator() + "Name: "), out);
		assertTrue(out.contains("Error: The licence server refused the request"), out);
		assertNotEquals(0, status);
	}

	@Test
	void daemonRefusesWithoutLicence() throws Exception {
		String out = run("", "-daemon", "-port", "0", "-connection", "User=u");
		assertTrue(out.startsWith("Error: ") && out.contains("is not licensed"), out);
		assertNotEquals(0, status);
	}
}
