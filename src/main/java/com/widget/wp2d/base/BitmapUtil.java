/*
 * Computes a bitmap's draw matrix in a fixed order: scale, rotate about the scaled centre, then
 * move to (x, y).
 */
package com.widget.wp2d.base;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {

	/**
	 * Sets matrix to draw bitmap with its top left at (x, y), rotated by angle degrees about its
	 * centre. With useScaleFac the bitmap is scaled by scaleFac; without it, it is fitted to width,
	 * and to height too when height is above 0 (else the aspect ratio is kept).
	 */
	public static void calcMatrixWithBitmapLoc(Matrix matrix, Bitmap bitmap,
			float angle, boolean useScaleFac, float scaleFac, float width,
			float height, float x, float y) {
		float sx = useScaleFac ? scaleFac : width / bitmap.getWidth();
		// E.g. a 100x50 bitmap with width 200 and height 0 gets sx = sy = 2 and turns about (100,
		// 50).
		float sy = useScaleFac || height <= 0 ? sx : height / bitmap.getHeight();
		matrix.setScale(sx, sy);
		matrix.postRotate(angle, bitmap.getWidth() * sx / 2,
				bitmap.getHeight() * sy / 2);
		matrix.postTranslate(x, y);
	}
}
