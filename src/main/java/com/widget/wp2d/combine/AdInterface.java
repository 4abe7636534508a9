/*
 * Ad hooks whose three methods only log through MyLog.e; showAd's message includes the index it
 * receives.
 */
package com.widget.wp2d.combine;

import android.content.Context;

import com.widget.wp2d.base.MyLog;

public class AdInterface {
	
	public static void Init(Context context) {
		MyLog.e("AdInterface init");
		
	}

	public static void showAd(Context context, int value) {
		
		MyLog.e("AdInterface showAd: " + value);
	}
	
	public static void hideAd(Context context){
		MyLog.e("AdInterface hideAd");
		
	}
}
