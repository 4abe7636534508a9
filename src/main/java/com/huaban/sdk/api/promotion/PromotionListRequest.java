/*
 * Request body for the promotion list, sent as JSON with the field names as keys, so renaming a
 * field changes what the server receives. Only setters exist. The fields parallel DeviceInfo's
 * under partly different names, e.g. screenWidth for width, channel for channelName and sdkVerCode
 * for sdkVersion.
 */
package com.huaban.sdk.api.promotion;

/**
 * The promotion list request: the device info that PromotionLoader puts in before it goes out as
 * JSON.
 */
public class PromotionListRequest {

	private int screenWidth;
	private int screenHeight;
	private int densityDpi;
	private String channel;
	private int versionCode;
	private int sdkVerCode;
	private String brand;
	private String model;
	private String meNumber;
	private String msNumber;
	/**
	 * DeviceInfo holds these sizes in bytes (total memory and the data partition), so a value
	 * copied from it keeps that unit.
	 */
	private long ramSize;
	private long romSize;
	/**
	 * Pixel size wanted for the top banner; DeviceInfo's counterparts take the screen width and a
	 * dimension resource.
	 */
	private int desiredHeight;
	private int desiredWidth;
	private String packageName;

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setDensityDpi(int densityDpi) {
		this.densityDpi = densityDpi;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setSdkVerCode(int sdkVerCode) {
		this.sdkVerCode = sdkVerCode;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setMeNumber(String meNumber) {
		this.meNumber = meNumber;
	}

	public void setMsNumber(String msNumber) {
		this.msNumber = msNumber;
	}

	public void setRamSize(long ramSize) {
		this.ramSize = ramSize;
	}

	public void setRomSize(long romSize) {
		this.romSize = romSize;
	}

	public void setDesiredHeight(int desiredHeight) {
		this.desiredHeight = desiredHeight;
	}

	public void setDesiredWidth(int desiredWidth) {
		this.desiredWidth = desiredWidth;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
