/*
 * Holds tappable rectangles parsed from a definition like "a,b,c,d;a,b,c,d", one per ';' part,
 * with each field run through Combine.concateString and parsed as a float. On every onClick and
 * drawDebug call, each rectangle is converted to pixels with the Combine's getPixelXPercent and
 * getPixelYPercent. A click inside a rectangle calls AdInterface.showAd with that rectangle's
 * index.
 */
package com.widget.wp2d.combine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class ClickableArea {
	private RectF mRect;
	private Area[] mAreas;
	private Combine mCombine;
	private boolean mIsDebug;
	private Paint mDebugPaint;

	public ClickableArea(Combine caller, boolean IsDebug, String define) {
		mCombine = caller;
		mIsDebug = IsDebug;
		mRect = new RectF();
		mDebugPaint = new Paint();
		mDebugPaint.setColor(0x88FF0000);

		// Each part needs at least four fields or construction throws, and extra fields are
		// ignored. split drops trailing empty parts, so a final ";" adds no area.
		String[] parts = define.split(";");
		mAreas = new Area[parts.length];
		for (int i = 0; i < parts.length; i++) {
			String[] subData = parts[i].split(",");
			mAreas[i] = new Area(
					Float.parseFloat(Combine.concateString(subData[0])),
					Float.parseFloat(Combine.concateString(subData[1])),
					Float.parseFloat(Combine.concateString(subData[2])),
					Float.parseFloat(Combine.concateString(subData[3])));
		}

	}

	public void onClick(int x, int y) {
		// Overlapping hits each call showAd, so one click can report several indices; hideAd runs
		// only when nothing matched.
		boolean IsClicked = false;
		for (int i = 0; i < mAreas.length; i++) {
			mRect.set(mCombine.getPixelXPercent(mAreas[i].perLeft),
					mCombine.getPixelYPercent(mAreas[i].perTop),
					mCombine.getPixelXPercent(mAreas[i].perRight),
					mCombine.getPixelYPercent(mAreas[i].perBottom));
			if (mRect.contains(x, y)) {
				AdInterface.showAd(mCombine.getContext(), i);
				IsClicked = true;
			}
		}
		if (!IsClicked) {
			AdInterface.hideAd(mCombine.getContext());
		}
	}

	public void drawDebug(Canvas canvas) {
		for (int i = 0; i < mAreas.length; i++) {
			mRect.set(mCombine.getPixelXPercent(mAreas[i].perLeft),
					mCombine.getPixelYPercent(mAreas[i].perTop),
					mCombine.getPixelXPercent(mAreas[i].perRight),
					mCombine.getPixelYPercent(mAreas[i].perBottom));
			canvas.drawRect(mRect, mDebugPaint);
		}
	}

	public class Area {
		public Area(float perL, float perT, float perR, float perB) {
			perLeft = perL;
			perTop = perT;
			perRight = perR;
			perBottom = perB;
		}

		private float perLeft, perTop, perRight, perBottom;
	}
}
