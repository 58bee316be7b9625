package SelviLia;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Gives a JDBC interface over a plain class of the driver: a call goes to the class's public method
 * of the same name and parameters; an interface member the class does not have throws
 * SQLFeatureNotSupportedException.
 */
class JdbcProxy implements InvocationHandler {

	private Object target;

	private JdbcProxy(Object target) {
		this.target = target;
	}

	static <T> T create(Class<T> type, Object target) {
		return type.cast(Proxy.newProxyInstance(JdbcProxy.class.getClassLoader(), new Class<?>[]{type}, new JdbcProxy(target)));
	}

	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		// Proxy identity decides equals. hashCode and toString reach the target's own methods,
		// since getMethod finds public members inherited from Object.
		if (m.getName().equals("equals") && args.length == 1)
			return proxy == args[0];
		Method own;
		try {
			// The match needs the exact name and parameter types. An overload with different types
			// counts as missing.
			own = target.getClass().getMethod(m.getName(), m.getParameterTypes());
		} catch (NoSuchMethodException e) {
			throw new SQLFeatureNotSupportedException(m.getName() + " is not supported.");
		}
		try {
			return own.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Rethrows what the target threw, so callers see its SQLException and not a reflection
			// wrapper.
			throw e.getCause();
		}
	}
}
