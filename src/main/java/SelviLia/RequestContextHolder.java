/*
 * Holds one context per thread in a ThreadLocal. setContext wraps the servlet context, request and
 * response in a RequestContextImpl, and getContext returns the calling thread's value as a
 * WebContext. That value is null until setContext runs and again after clearContext.
 */
package SelviLia;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class RequestContextHolder
{
private static ContextLocal contextHolder = new ContextLocal();
 
public static void clearContext(){
 	contextHolder.set(null);
}

public static void setContext(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response)
{
 	contextHolder.set(new RequestContextImpl(servletContext, request, response));
}
 
public static WebContext getContext()
{
 	return (WebContext)contextHolder.get();
}

private static class ContextLocal extends ThreadLocal
{
 	 @Override
 	 public Object initialValue()
 	 {
 	 	return null;
 	 }
}
}
