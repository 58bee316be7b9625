/*
 * Unchecked exception carrying an integer code beside its message and cause. When wrapping another
 * throwable, the code is copied from a ServiceException or set to 700 otherwise, and the
 * one-argument constructor reuses that throwable's message, prefixing "System error: " for foreign
 * types.
 */
package SelviLia;

public
class ServiceException
		extends RuntimeException
{

	private int code = 0;

	public static String messageOf (Throwable e) {
		return e.getMessage();
	}

	public static int codeOf (Throwable e) {
		return extractCode(e);
	}

	private static int extractCode (Throwable e) {
		if ((e instanceof ServiceException))
			return ((ServiceException) e).getCode();
		else {
			return 700;
		}
	}

	private static String describeError (Throwable e) {
		if ((e instanceof ServiceException))
			return e.getMessage();
		else {
			return "System error: " + messageOf(e);
		}
	}

	public ServiceException (Throwable inner, int code, String message) {
		super(message, inner);
		this.code = code;
	}

	public ServiceException (int code, String message) {
		this(null, code, message);
	}

	/**
	 * A message-only exception gets code 0, the field's default.
	 */
	public ServiceException (String message) {
		this(0, message);
	}

	public ServiceException (Throwable inner, String message) {
		this(inner, extractCode(inner), message);
	}

	public ServiceException (Throwable inner) {
		this(inner, describeError(inner));
	}

	public int getCode () {
		return code;
	}
}
