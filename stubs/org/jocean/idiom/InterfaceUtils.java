// Stand-in for the org.jocean idiom library: proxies that run an interface's calls on a loop.
package org.jocean.idiom;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InterfaceUtils {

	private static final Logger LOG = LoggerFactory
			.getLogger(InterfaceUtils.class);

	/**
	 * Returns an intf whose calls return at once (null) and run impl's method later on loop; an
	 * exception thrown there is logged. Object's methods run on impl directly. classLoader defines
	 * the proxy class; null takes intf's.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T genAsyncImpl(final Class<T> intf, final T impl,
			final ExectionLoop loop, final ClassLoader classLoader) {
		return (T) Proxy.newProxyInstance(
				null != classLoader ? classLoader : intf.getClassLoader(),
				new Class<?>[] { intf }, (proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class) {
						return method.invoke(impl, args);
					}
					loop.submit(() -> {
						try {
							method.invoke(impl, args);
						} catch (Exception e) {
							LOG.warn("exception when invoke {}, detail:{}", method,
									ExceptionUtils.exception2detail(
											e instanceof InvocationTargetException
													? e.getCause() : e));
						}
					});
					return null;
				});
	}
}
