/*
 * Installed-package record built by AppHelper.getInstalledApp, which keys it by package name; no
 * getters exist.
 */
package com.huaban.sdk.promotion.bean;

/**
 * An app installed on this device.
 */
public class AppInfo {

	private final String packageName;

	private final int versionCode;

	public AppInfo(String packageName, int versionCode) {
		this.packageName = packageName;
		this.versionCode = versionCode;
	}
}
