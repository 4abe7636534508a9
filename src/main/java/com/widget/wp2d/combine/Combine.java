/*
 * Loads its settings once in the constructor, from the SD card copy or the assets, into static
 * config items. It then builds one LoopTranslateAniItem per animation definition and one
 * ClickableArea. The view or renderer must call setSize before drawing, since getPixelXPercent and
 * getPixelYPercent give 0 until then. Each frame clears to black and draws the items in list
 * order; taps go to every item and then to the area.
 */
package com.widget.wp2d.combine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.widget.wp2d.base.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The scene: the animations and the clickable ad areas read from CONFIG_FILE.
 */
public class Combine {
	private static final String CONFIG_FILE = "combine.properties";

	// LoopTranslateAniItem definitions, separated by '|'
	static final Config.STRING_CONFIG_ITEM ANIMATIONS = new Config.STRING_CONFIG_ITEM(
			"", "animations", "");
	// ClickableArea definition
	static final Config.STRING_CONFIG_ITEM CLICKABLE_AREAS = new Config.STRING_CONFIG_ITEM(
			"", "clickable_areas", "");
	static final Config.BOOLEAN_CONFIG_ITEM DEBUG = new Config.BOOLEAN_CONFIG_ITEM(
			false, "debug", "false");
	public static final Config.BOOLEAN_CONFIG_ITEM DIRECTLY_JUMP_TO_SETTING = new Config.BOOLEAN_CONFIG_ITEM(
			false, "directly_jump_to_setting", "false");

	private Context mContext;
	private int mWidth;
	private int mHeight;
	private ArrayList<LoopTranslateAniItem> mItems = new ArrayList<LoopTranslateAniItem>();
	private ClickableArea mArea;

	public Combine(Context context) {
		mContext = context;
		Properties p = new Properties();
		try {
			InputStream in = open(context, CONFIG_FILE);
			// A UTF-8 reader keeps non-Latin text intact, where Properties.load on a raw stream
			// would read ISO-8859-1. On failure p stays empty, and each item reads from nothing.
			p.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			MyLog.e("Combine config: " + e);
		}
		// The items are static, so every Combine in the process reads into the same objects.
		for (Config.CONFIG_ITEM item : Config.sList) {
			item.read(p);
		}
		// E.g. "a|b" gives two items, built in that order; later items are drawn on top.
		for (String define : ANIMATIONS.value.split("\\|")) {
			mItems.add(new LoopTranslateAniItem(this, context, define));
		}
		mArea = new ClickableArea(this, DEBUG.value, CLICKABLE_AREAS.value);
	}

	public Context getContext() {
		return mContext;
	}

	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public float getPixelXPercent(float per) {
		// per is a fraction: 0.25 of an 800-pixel width gives 200.
		return mWidth * per;
	}

	public float getPixelYPercent(float per) {
		return mHeight * per;
	}

	public void draw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		for (LoopTranslateAniItem item : mItems) {
			item.draw(canvas);
		}
		if (DEBUG.value) {
			mArea.drawDebug(canvas);
		}
	}

	public void onTap(int x, int y) {
		for (LoopTranslateAniItem item : mItems) {
			// Every item sees the tap; none stops it from reaching the others or the area.
			item.tagAt(x, y);
		}
		mArea.onClick(x, y);
	}

	/**
	 * Decodes the named picture; null (and a log line) when it cannot be read.
	 */
	public Bitmap loadBitmap(Context context, String name,
			BitmapFactory.Options op) {
		try {
			InputStream in = open(context, name);
			// decodeStream returns null for data it cannot decode, and that case is not logged.
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, op);
			in.close();
			return bitmap;
		} catch (IOException e) {
			MyLog.e("Combine bitmap: " + e);
			return null;
		}
	}

	/**
	 * The file from Config.SDCARD_DIR_NAME when Config.TRY_USE_RESOURCE_FROM_SDCARD and it is
	 * there, else from the assets.
	 */
	private static InputStream open(Context context, String name)
			throws IOException {
		File file = new File(Config.SDCARD_DIR_NAME, name);
		// The SD card copy wins only when the flag is on and the file exists; a missing asset
		// throws FileNotFoundException to the caller.
		if (Config.TRY_USE_RESOURCE_FROM_SDCARD && file.exists()) {
			return new FileInputStream(file);
		}
		return context.getAssets().open(name);
	}

	/**
	 * Removes all white space, so a definition may span lines.
	 */
	public static String concateString(String str) {
		// E.g. a definition written over two lines as "a |" and " b" joins to "a|b".
		return str.replaceAll("\\s", "");
	}
}
