/*
 * Checks that RequestContextHolder keeps one context per thread. A context set on the test thread
 * is not seen by a new thread, which then sets its own without changing the first. clearContext
 * leaves getContext returning null on the current thread.
 */
package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.Test;

class RequestContextHolderTest {

	static <T> T stub(Class<T> type) {
		// A dynamic proxy whose every method returns null. The stubs serve only as distinct
		// objects for assertSame.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> null));
	}

	@Test
	void eachThreadHasItsOwnContextUntilCleared() throws Exception {
		ServletContext app = stub(ServletContext.class);
		HttpServletRequest mine = stub(HttpServletRequest.class), theirs = stub(HttpServletRequest.class);
		RequestContextHolder.setContext(app, mine, stub(HttpServletResponse.class));

		// before starts as "unset", so a null read shows the new thread really ran and found no
		// context.
		AtomicReference<Object> before = new AtomicReference<Object>("unset"), after = new AtomicReference<Object>();
		Thread t = new Thread(() -> {
			before.set(RequestContextHolder.getContext());
			RequestContextHolder.setContext(app, theirs, stub(HttpServletResponse.class));
			after.set(RequestContextHolder.getContext().getRequest());
		});
		t.start();
		t.join();

		assertNull(before.get());
		assertSame(theirs, after.get());
		assertSame(mine, RequestContextHolder.getContext().getRequest());
		assertSame(app, RequestContextHolder.getContext().getServletContext());
		RequestContextHolder.clearContext();
		assertNull(RequestContextHolder.getContext());
	}
}
