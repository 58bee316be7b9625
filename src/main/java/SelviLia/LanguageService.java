package SelviLia;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The "language.service" of one statement on a mailbox table: it holds the statement's parts by
 * name, "_query" (Table, count, maxitems, searchcriteria, orderby) and "_update" (the SET values of
 * an UPDATE). It runs no statements itself.
 */
public class LanguageService implements AdoService {

	/**
	 * Part name to its values, e.g. "_query" or "_update".
	 */
	private Hashtable<String, RequestParams> results = new Hashtable<String, RequestParams>();

	/** The part of that name; an empty one when the statement has none. */
	public RequestParams getResult(String part) {
		// A missing part gives a new empty RequestParams each call. Setting values on it stores
		// nothing; use storeResult.
		RequestParams r = results.get(part);
		return r == null ? new RequestParams() : r;
	}

	public void storeResult(String part, RequestParams result) {
		// Replaces any earlier part of that name.
		results.put(part, result);
	}

	/** Holds no sessions: nothing to log out of. */
	public void logout(String session) throws IOException {
	}

	/**
	 * This service only holds a statement's parts. Every call that would reach a server throws.
	 */
	public void connect(String server, String user, String password) throws RowException {
		throw new RowException("LanguageService", "connect is not supported.");
	}

	public String executeBatch(String server, String[] values, String[] outputs) throws RowException {
		throw new RowException("LanguageService", "executeBatch is not supported.");
	}

	public String executeWithParams(String server, RequestParams info, String[] outputs) throws RowException {
		throw new RowException("LanguageService", "executeWithParams is not supported.");
	}

	public String queryWith(String server, String text, String[] outputs) throws RowException {
		throw new RowException("LanguageService", "queryWith is not supported.");
	}
}
