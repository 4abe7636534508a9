/*
 * The surface callbacks keep mHolder and the scene size current. The frame loop must not start
 * before surfaceCreated or surfaceChanged, since run uses mHolder.
 */
package com.widget.wp2d.base;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.widget.wp2d.combine.Combine;

/**
 * Draws the scene on the holder's surface every FRAME_DELAY ms between resumeAnimation and
 * pauseAnimation (or onDestory), on the Handler of the thread that made it.
 */
public class Renderer implements Runnable {
	public static final int FRAME_DELAY = 40;
	private Combine mCombine;
	private SurfaceHolder mHolder;
	/**
	 * Bound to the looper of the constructing thread, which must have one.
	 */
	private Handler mHandler = new Handler();

	public Renderer(Combine combine) {
		mCombine = combine;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mHolder = holder;
		mCombine.setSize(width, height);
	}

	public void resumeAnimation() {
		// Removing first keeps at most one pending run, so repeated resumes do not raise the frame
		// rate.
		mHandler.removeCallbacks(this);
		mHandler.post(this);
	}

	public void pauseAnimation() {
		mHandler.removeCallbacks(this);
	}

	public void onDestory(SurfaceHolder holder) {
		pauseAnimation();
	}

	public void onCommand(String action, int x, int y, int z, Bundle extras,
			boolean resultRequested) {
		if (WP2DService.COMMAND_TAP.equals(action)) {
			mCombine.onTap(x, y);
		}
	}

	@Override
	public void run() {
		Canvas canvas = mHolder.lockCanvas();
		// lockCanvas gives null while the surface is unavailable; that frame is skipped, but the
		// loop keeps going.
		if (canvas != null) {
			mCombine.draw(canvas);
			mHolder.unlockCanvasAndPost(canvas);
		}
		// The delay is counted after drawing, so frames come slightly slower than 25 per second.
		mHandler.postDelayed(this, FRAME_DELAY);
	}
}
