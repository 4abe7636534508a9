/*
 * Plain holder filled in one pass by DeviceHelper.readDeviceInfo. A field keeps its zero or null
 * default when the helper could not read it, such as versionCode and channelName without package
 * info, or meNumber and msNumber without phone permission.
 */
package com.huaban.sdk.promotion.bean;

/**
 * What the promotion server is told about this device; DeviceHelper reads it.
 */
public class DeviceInfo {

	/**
	 * Pixels from the current DisplayMetrics, so width and height follow the orientation at the
	 * time of reading.
	 */
	private int width;
	private int height;
	private int densityDpi;
	/**
	 * The CHANNEL_KEY meta-data value; null when the application has no meta-data or no such key.
	 */
	private String channelName;
	/**
	 * The host app's own version code, not that of any promoted app.
	 */
	private int versionCode;
	/**
	 * Build.VERSION.SDK_INT, the platform API level.
	 */
	private int sdkVersion;
	private String brand;
	private String model;
	private String meNumber;
	private String msNumber;
	/**
	 * Total memory in bytes, as ActivityManager.MemoryInfo.totalMem reports it.
	 */
	private long ramSize;
	/**
	 * Total bytes of the data partition, from StatFs.
	 */
	private long romSize;
	/**
	 * Same value as width, taken from DeviceHelper.Util.getScreenWidth.
	 */
	private int desiredWidth;
	/**
	 * The top_banner_maxheight dimension, in pixels.
	 */
	private int desiredHeight;
	private String packageName;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getDensityDpi() {
		return densityDpi;
	}

	public void setDensityDpi(int densityDpi) {
		this.densityDpi = densityDpi;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getMeNumber() {
		return meNumber;
	}

	public void setMeNumber(String meNumber) {
		this.meNumber = meNumber;
	}

	public String getMsNumber() {
		return msNumber;
	}

	public void setMsNumber(String msNumber) {
		this.msNumber = msNumber;
	}

	public long getRamSize() {
		return ramSize;
	}

	public void setRamSize(long ramSize) {
		this.ramSize = ramSize;
	}

	public long getRomSize() {
		return romSize;
	}

	public void setRomSize(long romSize) {
		this.romSize = romSize;
	}

	public int getDesiredWidth() {
		return desiredWidth;
	}

	public void setDesiredWidth(int desiredWidth) {
		this.desiredWidth = desiredWidth;
	}

	public int getDesiredHeight() {
		return desiredHeight;
	}

	public void setDesiredHeight(int desiredHeight) {
		this.desiredHeight = desiredHeight;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
