package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the push SDK's entry point: initialize only records the context it is given; no
 * push service is started.
 */
public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private Context _context;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		_context = context;
	}
}
