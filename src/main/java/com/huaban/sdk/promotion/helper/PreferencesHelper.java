/*
 * Writes into the private "promotion" preferences file; apply updates memory at once and saves to
 * disk in the background.
 */
package com.huaban.sdk.promotion.helper;

import android.content.Context;

/**
 * The promotion SDK's own preferences.
 */
public class PreferencesHelper {

	private static final String NAME = "promotion";

	public static void putLong(Context context, String key, long value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putLong(key, value).apply();
	}
}
