/*
 * Declares the per-session contract of a row service: logging out a session, connecting with
 * credentials, running batch, parameterized or text requests that each return a string, and
 * reading or storing result parameters per server.
 */
package SelviLia;

import java.io.IOException;

public interface AdoService{
	
	void logout(String session) throws IOException;

	void connect(String server, String user, String password) throws RowException;

	String executeBatch(String server, String[] values, String[] outputs) throws RowException;

	String executeWithParams(String server, RequestParams info, String[] outputs) throws RowException;

	String queryWith(String server, String text, String[] outputs) throws RowException;

	RequestParams getResult(String server) throws RowException;

	void storeResult(String server, RequestParams result) throws RowException;

}
