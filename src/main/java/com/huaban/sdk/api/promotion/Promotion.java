/*
 * Server-side description of one promoted app, read by the list and the banner. Most fields have
 * only getters; BeanHelper.copyProperties copies every field by reflection into a LocalPromotion,
 * which adds local state.
 */
package com.huaban.sdk.api.promotion;

/**
 * One promoted app as the promotion server describes it.
 */
public class Promotion {

	private String appName;
	/**
	 * The app's identity: LocalPromotion equality and BeanHelper's installed check both key on it.
	 */
	private String packageName;
	/**
	 * Paired with packageName in AppHelper.getAppkey.
	 */
	private int versionCode;
	private String pictureUrl;
	private int pictureWidth;
	private int pictureHeight;
	private String promotionUrl;
	private String appSize;
	private String description;

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public int getPictureWidth() {
		return pictureWidth;
	}

	public int getPictureHeight() {
		return pictureHeight;
	}

	/**
	 * The APK's download URL.
	 */
	public String getPromotionUrl() {
		return promotionUrl;
	}

	public String getAppSize() {
		return appSize;
	}

	public String getDescription() {
		return description;
	}
}
