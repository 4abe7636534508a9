// Stand-in for the org.jocean android library: a Drawable that draws a CompositeBitmap.
package org.jocean.android.bitmap;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Holds no reference of its own: the memory cache keeps the bitmap alive, and a bitmap that was
 * recycled meanwhile is not drawn.
 */
public class CompositeBitmapDrawable extends Drawable {

	private final Resources _resources;

	private final CompositeBitmap _bitmap;

	private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public CompositeBitmapDrawable(final Resources resources,
			final CompositeBitmap bitmap) {
		_resources = resources;
		_bitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		if (!_bitmap._bitmap.isRecycled()) {
			canvas.drawBitmap(_bitmap._bitmap, null, getBounds(), _paint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return _bitmap._bitmap.getScaledWidth(_resources.getDisplayMetrics());
	}

	@Override
	public int getIntrinsicHeight() {
		return _bitmap._bitmap.getScaledHeight(_resources.getDisplayMetrics());
	}

	@Override
	public void setAlpha(int alpha) {
		_paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		_paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
