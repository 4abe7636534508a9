/*
 * Logs errors under the shared WP2D tag, for filtering.
 */
package com.widget.wp2d.base;

import android.util.Log;

public class MyLog {
	public static final String TAG = "WP2D";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
