/*
 * Fills a DeviceInfo in one pass from display metrics, Build, the host package, telephony, memory
 * and storage. A failure to read package info or phone identity is logged and leaves those fields
 * at their defaults, so the call still returns a complete object.
 */
package com.huaban.sdk.promotion.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.huaban.sdk.promotion.R;
import com.huaban.sdk.promotion.bean.DeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the device info that every promotion list request carries.
 */
public class DeviceHelper {

	private static final Logger LOG = LoggerFactory
			.getLogger(DeviceHelper.class);

	/**
	 * The application meta-data key that names the distribution channel.
	 */
	public static final String CHANNEL_KEY = "UMENG_CHANNEL";

	public static DeviceInfo readDeviceInfo(Context context) {
		final DeviceInfo info = new DeviceInfo();
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		info.setWidth(dm.widthPixels);
		info.setHeight(dm.heightPixels);
		info.setDensityDpi(dm.densityDpi);
		info.setPackageName(context.getPackageName());
		info.setSdkVersion(Build.VERSION.SDK_INT);
		info.setBrand(Build.BRAND);
		info.setModel(Build.MODEL);
		final PackageManager pm = context.getPackageManager();
		try {
			// A NameNotFoundException here skips the channel lookup too, leaving both versionCode
			// and channelName unset.
			info.setVersionCode(pm.getPackageInfo(context.getPackageName(), 0).versionCode);
			final Bundle metaData = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// metaData is null when the application declares no meta-data.
			if (metaData != null) {
				info.setChannelName(metaData.getString(CHANNEL_KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
			LOG.warn("package info not found: {}", e.getMessage());
		}
		// Since Android 10 only privileged apps may read the IMEI and IMSI; others get a
		// SecurityException and send none.
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			info.setMeNumber(tm.getDeviceId());
			info.setMsNumber(tm.getSubscriberId());
		} catch (SecurityException e) {
			LOG.debug("no phone identity: {}", e.getMessage());
		}
		final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryInfo(memory);
		// totalMem is the device's total memory in bytes, not the free amount.
		info.setRamSize(memory.totalMem);
		// Size of the data partition in bytes, the internal storage apps are installed to.
		info.setRomSize(new StatFs(Environment.getDataDirectory().getPath())
				.getTotalBytes());
		// The full screen width, so the banner is requested as wide as the display.
		info.setDesiredWidth(Util.getScreenWidth(context));
		// getDimensionPixelSize converts the dimension to whole pixels for this density.
		info.setDesiredHeight(context.getResources().getDimensionPixelSize(
				R.dimen.top_banner_maxheight));
		return info;
	}

	public static class Util {

		/**
		 * Pixels in the current orientation; the value changes when the screen rotates.
		 */
		public static int getScreenWidth(Context context) {
			return context.getResources().getDisplayMetrics().widthPixels;
		}
	}
}
