// Stand-in for the org.jocean idiom library: turns an exception into loggable text.
package org.jocean.idiom;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

	/**
	 * The exception's stack trace, causes included, as one string.
	 */
	public static String exception2detail(final Throwable e) {
		final StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
