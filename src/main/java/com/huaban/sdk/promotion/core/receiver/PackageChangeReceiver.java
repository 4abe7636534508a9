/*
 * Turns package broadcasts into Handler messages, so the reaction runs on the handler's thread
 * rather than in onReceive.
 */
package com.huaban.sdk.promotion.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Tells the handler of an added (what 4096) or removed (what 4097) package, with the package
 * name as obj.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

	public static final int PACKAGE_ADDED = 4096;

	public static final int PACKAGE_REMOVED = 4097;

	private final Handler _handler;

	public PackageChangeReceiver(Handler handler) {
		_handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every action other than ACTION_PACKAGE_ADDED counts as removed, so register this
		// receiver only for the added and removed actions.
		final int what = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
				? PACKAGE_ADDED : PACKAGE_REMOVED;
		// For package:com.example.notes, the scheme-specific part is com.example.notes.
		_handler.sendMessage(_handler.obtainMessage(what, intent.getData()
				.getSchemeSpecificPart()));
	}
}
