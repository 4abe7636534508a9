/*
 * BeanHelper creates these with status INSTALLED or UNDOWNLOAD. One built any other way has a null
 * status until setAppStatus is called.
 */
package com.huaban.sdk.promotion.bean;

import com.huaban.sdk.api.promotion.Promotion;

/**
 * A promotion with its state on this device. Equal by package name, so a promotion built from a
 * package name finds its list item.
 */
public class LocalPromotion extends Promotion {

	public enum AppStatus {
		UNDOWNLOAD, DOWNLOADING, DOWNLOADED, INSTALLED
	}

	private AppStatus appStatus;

	/**
	 * Holds 0 until setDownloadId is called.
	 */
	private int downloadId;

	public AppStatus getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(AppStatus appStatus) {
		this.appStatus = appStatus;
	}

	public int getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}

	@Override
	public boolean equals(Object o) {
		// Status and download id are ignored, and two promotions without a package name are equal;
		// hashCode follows the same rule.
		return o instanceof LocalPromotion
				&& java.util.Objects.equals(getPackageName(),
						((LocalPromotion) o).getPackageName());
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(getPackageName());
	}
}
