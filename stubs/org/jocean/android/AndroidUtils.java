// Stand-in for the org.jocean android library: execution loop of an Android Handler.
package org.jocean.android;

import android.os.Handler;

import org.jocean.idiom.ExectionLoop;

public class AndroidUtils {

	/**
	 * Submitted Runnables are posted to handler, so they run on its Looper's thread.
	 */
	public static ExectionLoop genExectionLoopOf(final Handler handler) {
		return handler::post;
	}
}
