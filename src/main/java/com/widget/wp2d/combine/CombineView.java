/*
 * Plain-View host for the scene, with no surface or renderer: size changes and taps go to Combine,
 * and drawing never stops while the view is shown.
 */
package com.widget.wp2d.combine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the scene; each draw asks for the next, so it animates while shown.
 */
public class CombineView extends View {
	private Combine mCombine;

	public CombineView(Context context) {
		super(context);
		mCombine = new Combine(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCombine.setSize(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mCombine.draw(canvas);
		// Asks for another frame at once, with no delay between frames.
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mCombine.onTap((int) event.getX(), (int) event.getY());
		}
		// Consuming ACTION_DOWN is what lets the view receive the ACTION_UP that counts as a tap.
		return true;
	}
}
