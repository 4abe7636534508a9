// Stand-in for the org.jocean android library: loads the bitmaps of SmartImageViews for lists,
// holding off while the list is busy (scrolling).
package org.jocean.android.view;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jocean.android.bitmap.BitmapAgent;
import org.jocean.android.bitmap.BitmapAgent.BitmapReactor;
import org.jocean.android.bitmap.CompositeBitmap;
import org.jocean.android.bitmap.CompositeBitmapDrawable;
import org.jocean.idiom.ExectionLoop;
import org.jocean.rosa.api.TransactionPolicy;

/**
 * Used on the UI thread. Each view must carry its SIVHolder as tag (SIVHolder.setImageView); a
 * view is loaded with the holder's URL at load time, and the bitmap is shown only if the holder
 * still has that URL when it arrives.
 */
public class SIVLoader {

	private final Context _context;

	private final BitmapAgent _agent;

	private final ExectionLoop _uiLoop;

	private final TransactionPolicy _policy;

	private final Set<SmartImageView> _views = new LinkedHashSet<SmartImageView>();

	private boolean _busy = false;

	private boolean _loadSubmitted = false;

	/**
	 * uiLoop must run on the UI thread; policy null loads with a default TransactionPolicy.
	 */
	public SIVLoader(Context context, BitmapAgent agent, ExectionLoop uiLoop,
			TransactionPolicy policy) {
		_context = context;
		_agent = agent;
		_uiLoop = uiLoop;
		_policy = null != policy ? policy : new TransactionPolicy();
	}

	/**
	 * Keeps view until the next load that is not held off.
	 */
	public void addView(SmartImageView view) {
		_views.add(view);
	}

	public void markOnIdle() {
		_busy = false;
	}

	public void markOnBusy() {
		_busy = true;
	}

	/**
	 * Starts loading every kept view and forgets them; does nothing while busy.
	 */
	public void loadBitmaps() {
		if (_busy) {
			return;
		}
		for (SmartImageView view : _views) {
			final SIVHolder holder = (SIVHolder) view.getTag();
			if (null != holder && null != holder._url) {
				load(holder, holder._url);
			}
		}
		_views.clear();
	}

	/**
	 * Submits one loadBitmaps to the UI loop unless one is already waiting there, so the calls of
	 * one layout pass make a single load.
	 */
	public void tryForceLoadBitmapsOnce() {
		if (!_loadSubmitted) {
			_loadSubmitted = true;
			_uiLoop.submit(() -> {
				_loadSubmitted = false;
				loadBitmaps();
			});
		}
	}

	/**
	 * Shows the holder's bitmap if it is in the memory cache, and tells whether it was.
	 */
	public boolean checkAndTryLoadBitmapFromMemory(SIVHolder holder) {
		final CompositeBitmap bitmap = _agent
				.tryRetainFromMemorySync(toURI(holder._url));
		if (null == bitmap) {
			return false;
		}
		try {
			holder._view.replaceDrawable(new CompositeBitmapDrawable(_context
					.getResources(), bitmap));
		} finally {
			bitmap.release();
		}
		return true;
	}

	private void load(final SIVHolder holder, final String url) {
		_agent.createBitmapTransaction().loadAnyway(toURI(url), holder,
				new BitmapReactor<SIVHolder>() {
					@Override
					public void onStartLoadFromDisk(SIVHolder ctx) {
					}

					@Override
					public void onStartDownload(SIVHolder ctx) {
					}

					@Override
					public void onBitmapCached(SIVHolder ctx, CompositeBitmap bitmap,
							boolean inMemoryCache) {
						show(ctx, url, bitmap);
					}

					@Override
					public void onTransportActived(SIVHolder ctx) {
					}

					@Override
					public void onTransportInactived(SIVHolder ctx) {
					}

					@Override
					public void onContentTypeReceived(SIVHolder ctx, String contentType) {
					}

					@Override
					public void onProgress(SIVHolder ctx, long currentByteSize,
							long totalByteSize) {
					}

					@Override
					public void onBitmapReceived(SIVHolder ctx, CompositeBitmap bitmap) {
						show(ctx, url, bitmap);
					}

					@Override
					public void onTransactionFailure(SIVHolder ctx, int failureReason) {
					}
				}, null, _policy);
	}

	private void show(final SIVHolder holder, final String url,
			final CompositeBitmap bitmap) {
		bitmap.retain();
		_uiLoop.submit(() -> {
			try {
				if (url.equals(holder._url)) {
					holder._view.replaceDrawable(new CompositeBitmapDrawable(
							_context.getResources(), bitmap));
				}
			} finally {
				bitmap.release();
			}
		});
	}

	/**
	 * null for a malformed url; the agent then fails the load.
	 */
	private static URI toURI(String url) {
		try {
			return new URI(url);
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
