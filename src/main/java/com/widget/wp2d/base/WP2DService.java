/*
 * Runs a live wallpaper whose engine hands surface lifecycle, visibility and touch input to the
 * Renderer returned by the subclass's getRenderer. Touches go through a GestureDetector first.
 * Down, tap, scroll and fling become named commands for Renderer.onCommand, while up and cancel
 * are forwarded only when the detector leaves the event unconsumed. Showing or hiding the
 * wallpaper resumes or pauses the analytics sessions and the renderer's animation.
 */
package com.widget.wp2d.base;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.widget.wp2d.combine.AdInterface;

public abstract class WP2DService extends WallpaperService {
	/**
	 * Action strings this engine passes to Renderer.onCommand, one per touch kind.
	 */
	public static final String COMMAND_CANCEL = "Cancel";
	public static final String COMMAND_DOWN = "Down";
	public static final String COMMAND_FLING = "Fling";
	public static final String COMMAND_SCROLL = "Scroll";
	public static final String COMMAND_TAP = "Tap";
	public static final String COMMAND_UP = "Up";

	public class CustomEngine extends WallpaperService.Engine implements
			GestureDetector.OnGestureListener {
		GestureDetector gestureDetector;
		SurfaceHolder mHolder;
		Renderer mRender;

		public CustomEngine() {
			super();
		}

		@Override
		public boolean onDown(MotionEvent e) {
			mRender.onCommand(COMMAND_DOWN, (int) e.getX(), (int) e.getY(), 0,
					null, false);
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Fling puts the velocities, truncated to int, where the other commands put a
			// position.
			mRender.onCommand(COMMAND_FLING, (int) velocityX, (int) velocityY,
					0, null, false);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// The renderer is fetched once per engine and later callbacks use it without a null
			// check, so getRenderer has to return a Renderer here.
			mRender = getRenderer();
			mHolder = surfaceHolder;
			gestureDetector = new GestureDetector(this);
			// Wallpaper engines get no onTouchEvent calls until this is enabled.
			setTouchEventsEnabled(true);

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Both this and onSurfaceDestroyed call onDestory, so the renderer can receive it
			// twice for one engine.
			mRender.onDestory(mHolder);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			mRender.onCommand(COMMAND_SCROLL, (int) e2.getX(), (int) e2.getY(),
					0, null, false);
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			mRender.onCommand(COMMAND_TAP, (int) e.getX(), (int) e.getY(), 0,
					null, false);
			return false;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mHolder = holder;
			mRender.surfaceChanged(mHolder, format, width, height);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mHolder = holder;
			mRender.surfaceCreated(mHolder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mHolder = holder;
			mRender.onDestory(mHolder);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// After a tap both Tap and Up are sent, since onSingleTapUp returns false and the
			// detector reports the up as unconsumed. After a fling only Fling is sent, because
			// onFling returns true and the up counts as consumed.
			if (!gestureDetector.onTouchEvent(event)) {

				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					mRender.onCommand(COMMAND_CANCEL, (int) event.getX(),
							(int) event.getY(), 0, null, false);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mRender.onCommand(COMMAND_UP, (int) event.getX(),
							(int) event.getY(), 0, null, false);
				}

				super.onTouchEvent(event);
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				MobclickAgent.onResume(WP2DService.this);
				StatService.onPageStart(WP2DService.this, "WP2D Visiable");
				AdInterface.Init(WP2DService.this);
				mRender.resumeAnimation();
			} else {
				MobclickAgent.onPause(WP2DService.this);
				StatService.onPageEnd(WP2DService.this, "WP2D inVisiable");
				mRender.pauseAnimation();
			}
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {

			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

	}

	public abstract Renderer getRenderer();

	@Override
	public Engine onCreateEngine() {
		return new CustomEngine();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		UmengUpdateAgent.update(getApplicationContext());
	}

}
