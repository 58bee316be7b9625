/*
 * Holds the servlet context, request and response passed to its constructor and returns each
 * unchanged from the WebContext getters; it keeps no other state.
 */
package SelviLia;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A WebContext holding the servlet objects it is given. */
public class RequestContextImpl implements WebContext {

	private ServletContext servletContext;
	private HttpServletRequest request;
	private HttpServletResponse response;

	/**
	 * None of the three arguments is checked for null.
	 */
	public RequestContextImpl(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response) {
		this.servletContext = servletContext;
		this.request = request;
		this.response = response;
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}
}
