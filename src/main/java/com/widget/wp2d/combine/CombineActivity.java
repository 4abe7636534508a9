/*
 * Shows the wallpaper preview screen: a full-size CombineView under a bottom bar of two buttons.
 * One button opens the system live-wallpaper screen for CombineWP2DService and the other calls
 * PromotionClient.loadList. Buttons draws equal-width slots itself and, on click, picks the slot
 * under the x of the last touch down. The activity's resume and pause, and a listener registered
 * with PromotionClient, feed sessions and app download and install events to MobclickAgent and
 * StatService.
 */
package com.widget.wp2d.combine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.huaban.sdk.promotion.core.PromotionClient;
import com.huaban.sdk.promotion.core.listener.LifecycleListener;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.widget.wp2d.base.WP2DActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CombineActivity extends WP2DActivity {

	private WallpaperLifeListener listener;
	private PromotionClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is cleared before super.onCreate and tested after it. If it ends up true, the
		// activity opens the wallpaper settings and finishes, and the listener is still registered
		// below because finish() does not return early.
		this.directlyJumpToSettingActivity = false;
		super.onCreate(savedInstanceState);

		client = new PromotionClient(this);
		listener = new WallpaperLifeListener();
		if (this.directlyJumpToSettingActivity) {
			jumpToSttingActivity(this);
			finish();
		}
		client.registerLifecycleListener(listener);

		// 调用getui
		PushManager.getInstance().initialize(this.getApplicationContext());
		UmengUpdateAgent.update(this.getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		client.unregisterLifecycleListener(listener);
	}

	public interface ClickListener {
		void onClicked(int ID, String str);
	}

	@Override
	public View getWP2DView(Context context) {
		return new ContentView(context);
	}

	/**
	 * One view draws every button, and its single click listener works out which button was hit
	 * from the x of the last ACTION_DOWN.
	 */
	private class Buttons extends View implements View.OnClickListener {
		/**
		 * Bar height in dp, scaled by display density: 50 at density 3.0 gives 150 px. TEXT_SIZE
		 * is used as raw pixels without that scaling.
		 */
		public static final int HEIGHT = 50;
		public static final int TEXT_SIZE = 34;
		public static final int TEXT_COLOR = 0xFFFFFFFF;
		public static final int DIVIDER_COLOR = 0xFF888888;
		public static final int BG_COLOR = 0x88000000;
		public static final int PRESS_COLOR = 0xAA000000;
		private Paint mTextPaint;
		private Paint mDeviderPaint;
		private Paint mPressPaint;
		private float mDsy;
		private ArrayList<Pair<Integer, String>> mBtns = new ArrayList<Pair<Integer, String>>();
		private ClickListener mListener;
		private boolean isPressed;
		private int mDownX;
		private Rect mDownRect;

		public Buttons(Context context) {
			super(context);
			mDsy = context.getResources().getDisplayMetrics().density;
			mTextPaint = new Paint();
			mTextPaint.setColor(TEXT_COLOR);
			mTextPaint.setAntiAlias(true);
			mTextPaint.setTextSize(TEXT_SIZE);
			mDeviderPaint = new Paint();
			mDeviderPaint.setColor(DIVIDER_COLOR);
			mDownRect = new Rect();
			mPressPaint = new Paint();
			mPressPaint.setColor(PRESS_COLOR);
			setOnClickListener(this);
		}

		public void addButton(String str, int ID) {
			mBtns.add(new Pair<Integer, String>(ID, str));
			postInvalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Width takes the parent's spec size and height is always HEIGHT dp, whatever the
			// height spec.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					(int) (HEIGHT * mDsy));
		}

		protected void onDraw(Canvas canvas) {

			canvas.drawColor(BG_COLOR);
			// With no buttons only the background is drawn, which also keeps the division below
			// from dividing by zero.
			if (mBtns.size() == 0) {
				return;
			}
			// Integer division, e.g. width 1080 with two buttons gives 540. A press at x = 700
			// highlights slot 700 / 540 = 1; the pixels left over at the right belong to the last.
			int itemWidth = getMeasuredWidth() / mBtns.size();

			if (isPressed) {
				int id = Math.min(mDownX / itemWidth, mBtns.size() - 1);

				mDownRect.set(id * itemWidth, 0, (id + 1) * itemWidth,
						getMeasuredHeight());
				canvas.drawRect(mDownRect, mPressPaint);
			}
			for (int i = 0; i < mBtns.size(); i++) {
				String str = mBtns.get(i).second;
				// Each label is centred horizontally in its slot by half the width it leaves
				// unused, and vertically with calcYWhenTextAlignCenter over the bar height.
				canvas.drawText(str, (float) ((itemWidth * i) + ((itemWidth - mTextPaint
						.measureText(str)) / 2.)), calcYWhenTextAlignCenter(
						(int) (HEIGHT * mDsy), mTextPaint), mTextPaint);
				if (i != mBtns.size() - 1) {
					mDeviderPaint.setStrokeWidth(2);
					int where = itemWidth * (i + 1);
					canvas.drawLine(where, 0, where, getMeasuredHeight(),
							mDeviderPaint);
				}
			}
		};

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only the press highlight is tracked here; super.onTouchEvent keeps normal click
			// handling, which calls onClick after the up.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mDownX = (int) event.getX();
				isPressed = true;
				postInvalidate();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL
					|| event.getAction() == MotionEvent.ACTION_UP) {
				isPressed = false;
				postInvalidate();
			}
			return super.onTouchEvent(event);
		}

		@Override
		public void onClick(View v) {
			// Uses the same slot arithmetic as onDraw, truncated to int and based on the down x
			// rather than the up x. Width 1080 with two buttons gives 540, and a down at 300 picks
			// slot 0.
			int itemWidth = (int) (getMeasuredWidth() * 1. / mBtns.size());

			int id = Math.min(mDownX / itemWidth, mBtns.size() - 1);
			if (mListener != null) {

				mListener.onClicked(mBtns.get(id).first, mBtns.get(id).second);
			}
		}
	}

	/**
	 * Children draw in the order they were added, so the button bar paints over the bottom of the
	 * background view.
	 */
	private class ContentView extends ViewGroup {
		private View mBg;
		private Buttons mFloat;

		public ContentView(Context context) {
			super(context);
			mBg = new CombineView(context);
			addView(mBg);
			mFloat = new Buttons(context);
			addView(mFloat);
			mFloat.addButton("设置为壁纸", 0);
			mFloat.addButton("更多", 1);
			// ID 0 opens the live-wallpaper settings and ID 1 loads the promotion list; other IDs
			// do nothing.
			mFloat.mListener = new ClickListener() {

				@Override
				public void onClicked(int ID, String str) {
					if (ID == 0) {
						jumpToSttingActivity(CombineActivity.this);
					} else if (ID == 1) {
						client.loadList();
					}
				}
			};

		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			mBg.layout(0, 0, w, h);
			// The bar's top is its measured height above the bottom edge, so it relies on
			// onMeasure having measured it.
			mFloat.layout(0, h - mFloat.getMeasuredHeight(), w, h);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			mBg.measure(widthMeasureSpec, heightMeasureSpec);
			mFloat.measure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
		}
	}

	/**
	 * Returns the baseline y that centres one line of text vertically in a box of the given
	 * height. With top -30 and bottom 8 the font is 38 px, a 150 px box leaves padding 56, and the
	 * baseline is 56 + 30 = 86. A null paint gives 0.
	 */
	public static float calcYWhenTextAlignCenter(int aCanvasHeight,
			Paint aPaint) {
		if (aPaint == null) {
			return 0F;
		}
		float canvasHeight = aCanvasHeight;
		float fontHeight = aPaint.getFontMetrics().bottom
				- aPaint.getFontMetrics().top;
		float paddingTop = (canvasHeight - fontHeight) / 2;
		return paddingTop - aPaint.getFontMetrics().top/* 返回绘制的Y轴坐标 */
		;
	}

	/**
	 * Asks the system to preview and set CombineWP2DService as live wallpaper. If starting that
	 * throws, for instance when no activity handles the action, it opens the general
	 * live-wallpaper chooser. If that also throws, it shows a long toast.
	 */
	public static void jumpToSttingActivity(Context context) {
		boolean success = true;
		try {
			Intent intent = new Intent(
					"android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
			intent.putExtra(
					"android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
					new ComponentName(context, CombineWP2DService.class));
			context.startActivity(intent);
		} catch (Exception e) {
			success = false;
		}
		if (!success) {
			try {
				Intent intent = new Intent(
						"android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
				context.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(context, "请前往系统动态壁纸选择", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
		AdInterface.Init(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	/**
	 * Registered with PromotionClient for the activity's life. Its onResume and onPause repeat the
	 * activity's analytics calls, and click and appAction log each promotion event with the
	 * package name and version code.
	 */
	private class WallpaperLifeListener implements LifecycleListener {
		@Override
		public void onResume() throws Exception {
			MobclickAgent.onResume(CombineActivity.this);
			StatService.onResume(CombineActivity.this);
		}

		@Override
		public void onPause() throws Exception {
			MobclickAgent.onPause(CombineActivity.this);
			StatService.onPause(CombineActivity.this);
		}

		@Override
		public void click(String packageName, int versionCode, ClickType clickType) throws Exception {
			// The details go to StatService as one label, e.g. "packageName:a.b,versionCode:3",
			// and to MobclickAgent as a two-key map.
			String pass = "packageName:" + packageName + ",versionCode:" + versionCode;
			Map<String, String> status = new HashMap<String, String>();
			status.put("packageName", packageName);
			status.put("versionCode", "" + versionCode);

			switch (clickType){
				case DOWNLOAD:
					StatService.onEvent(CombineActivity.this, "download", pass, 1);
					MobclickAgent.onEvent(CombineActivity.this, "download", status);
					break;
				case INSTALL:
					StatService.onEvent(CombineActivity.this, "install", pass, 1);
					MobclickAgent.onEvent(CombineActivity.this, "install", status);
					break;
				case LAUNCH:
					StatService.onEvent(CombineActivity.this, "launch", pass, 1);
					MobclickAgent.onEvent(CombineActivity.this, "launch", status);
					break;
				// A system-installer click only shows a toast and logs nothing; any value not
				// listed falls through the switch with no effect.
				case SYSTEM_INSTALL:
					Toast.makeText(CombineActivity.this, "调用了系统安装器 packnageName:" + packageName, Toast.LENGTH_LONG).show();
					break;
			}
		}

		@Override
		public void appAction(String packageName, int versionCode, ActionType actionType) throws Exception {

			String pass = "packageName:" + packageName + ",versionCode:" + versionCode;
			Map<String, String> status = new HashMap<String, String>();
			status.put("packageName", packageName);
			status.put("versionCode", "" + versionCode);

			switch (actionType){
				case DOWNLOAD_SUCCESS:
					StatService.onEvent(CombineActivity.this, "download_success", pass, 1);
					MobclickAgent.onEvent(CombineActivity.this, "download_success", status);
					break;
				case DOWNLOAD_FAILED:
					StatService.onEvent(CombineActivity.this, "download_failed", pass, 1);
					MobclickAgent.onEvent(CombineActivity.this, "download_failed", status);
					break;
				case PACKAGE_INSTALL:
					StatService.onEvent(CombineActivity.this, "package_install", pass, 1);
					MobclickAgent.onEvent(CombineActivity.this, "package_install", status);
					break;
				case PACKAGE_REMOVED:
					StatService.onEvent(CombineActivity.this, "package_removed", pass, 1);
					MobclickAgent.onEvent(CombineActivity.this, "package_removed", status);
					break;

			}

		}
	}
}
