package com.igexin.sdk.aidl;

import android.os.IBinder;

/**
 * Stand-in for the push service's remote interface, kept around the binder it wraps.
 */
public class c {

	private final IBinder _binder;

	private c(IBinder binder) {
		_binder = binder;
	}

	public static c a(IBinder binder) {
		return new c(binder);
	}
}
