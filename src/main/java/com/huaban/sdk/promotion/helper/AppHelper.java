/*
 * Static wrappers over PackageManager and activity starts: they list the installed packages, build
 * the APK name key, launch an app, or hand an APK to the system installer.
 */
package com.huaban.sdk.promotion.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.huaban.sdk.promotion.bean.AppInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Installed apps, and the system's launcher and installer.
 */
public class AppHelper {

	/**
	 * MIME type that makes ACTION_VIEW open the package installer.
	 */
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	/**
	 * The installed apps by package name.
	 */
	public static Map<String, AppInfo> getInstalledApp(Context context) {
		final Map<String, AppInfo> apps = new HashMap<String, AppInfo>();
		// Flags 0 asks for no extra PackageInfo parts; only packageName and versionCode are used.
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			apps.put(info.packageName, new AppInfo(info.packageName, info.versionCode));
		}
		return apps;
	}

	/**
	 * The downloaded APK's base name, e.g. "com.example.app_3".
	 */
	public static String getAppkey(String packageName, int versionCode) {
		return packageName + "_" + versionCode;
	}

	public static void launchApp(Context context, String packageName) {
		final Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		// A package that is not installed, or has no launcher activity, has no launch intent and
		// is ignored.
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	public static void install(Context context, String path) {
		installByUri(context, Uri.fromFile(new File(path)));
	}

	public static void installByUri(Context context, Uri uri) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, APK_TYPE);
		// NEW_TASK lets a non-Activity context start the installer; the read grant covers content
		// URIs passed to installByUri.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	/**
	 * Null when the package is not installed.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// An absent package is a normal answer here, not an error.
			return null;
		}
	}
}
