package SelviLia;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The servlet context, request and response of the request a thread is serving. */
public interface WebContext {
	/**
	 * Only valid on the thread serving the request.
	 */
	ServletContext getServletContext();

	HttpServletRequest getRequest();

	HttpServletResponse getResponse();
}
