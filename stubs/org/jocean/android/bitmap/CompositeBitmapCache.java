// Stand-in for the org.jocean android library: memory cache of CompositeBitmaps, least recently
// used first out.
package org.jocean.android.bitmap;

import java.net.URI;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Holds one reference on each cached bitmap and releases it on eviction; bitmaps are evicted once
 * their bytes together pass maxBytes.
 */
public class CompositeBitmapCache {

	private final int _maxBytes;

	private int _bytes = 0;

	private final LinkedHashMap<URI, CompositeBitmap> _bitmaps = new LinkedHashMap<URI, CompositeBitmap>(
			16, 0.75f, true);

	public CompositeBitmapCache(final int maxBytes) {
		_maxBytes = maxBytes;
	}

	/**
	 * The cached bitmap with a reference for the caller, or null.
	 */
	synchronized CompositeBitmap retain(final URI uri) {
		final CompositeBitmap bitmap = _bitmaps.get(uri);
		if (null != bitmap) {
			bitmap.retain();
		}
		return bitmap;
	}

	synchronized void put(final URI uri, final CompositeBitmap bitmap) {
		bitmap.retain();
		_bytes += bitmap._bitmap.getByteCount();
		final CompositeBitmap old = _bitmaps.put(uri, bitmap);
		if (null != old) {
			_bytes -= old._bitmap.getByteCount();
			old.release();
		}
		final Iterator<CompositeBitmap> eldest = _bitmaps.values().iterator();
		while (_bytes > _maxBytes && eldest.hasNext()) {
			final CompositeBitmap evicted = eldest.next();
			eldest.remove();
			_bytes -= evicted._bitmap.getByteCount();
			evicted.release();
		}
	}
}
