// Stand-in for the org.jocean android library: a reference counted Bitmap.
package org.jocean.android.bitmap;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts with one reference, its creator's; the last release recycles the bitmap.
 */
public class CompositeBitmap {

	final Bitmap _bitmap;

	private final AtomicInteger _references = new AtomicInteger(1);

	CompositeBitmap(final Bitmap bitmap) {
		_bitmap = bitmap;
	}

	public void retain() {
		_references.incrementAndGet();
	}

	public void release() {
		if (0 == _references.decrementAndGet()) {
			_bitmap.recycle();
		}
	}
}
