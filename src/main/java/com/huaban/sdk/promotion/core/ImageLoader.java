/*
 * Loads thumbnail images for a SmartImageView through the shared bitmap agent and swaps them in on
 * the UI loop. displayImageView first tries a synchronous in-memory hit. On a miss it starts a
 * load on the one transaction created in the constructor, and the cached or received bitmap is
 * retained, posted to the UI loop and set into the view. Bitmaps are reference-counted: each path
 * that reaches trySetBitmap holds one retain, which trySetBitmap releases whether or not setting
 * succeeds. The loop, agent and Android context are copied from the PromotionContext at
 * construction.
 */
package com.huaban.sdk.promotion.core;

import android.content.Context;

import com.huaban.sdk.promotion.api.API;

import java.net.URI;
import java.net.URISyntaxException;

import org.jocean.android.bitmap.BitmapAgent;
import org.jocean.android.bitmap.BitmapAgent.BitmapReactor;
import org.jocean.android.bitmap.BitmapAgent.BitmapTransaction;
import org.jocean.android.bitmap.CompositeBitmap;
import org.jocean.android.bitmap.CompositeBitmapDrawable;
import org.jocean.android.view.SmartImageView;
import org.jocean.idiom.ExceptionUtils;
import org.jocean.idiom.ExectionLoop;
import org.jocean.rosa.api.TransactionPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageLoader {

	private static final Logger LOG = LoggerFactory
			.getLogger(ImageLoader.class);

	private final ExectionLoop _uiloop;

	private final BitmapAgent _thumbBitmapAgent;

	/**
	 * Created once per loader and reused for every displayImageView call.
	 */
	private final BitmapTransaction _imageTransaction;
	private final Context _context;
	private PromotionContext _promotionContext;
	/**
	 * Holds only the view from the latest displayImageView call; bitmaps that arrive later are set
	 * into this view, and nothing is set while it is null.
	 */
	private SmartImageView _imageView;

	public ImageLoader(PromotionContext promotionContext) {

		_promotionContext = promotionContext;
		// Runs before any field is read from the context, so a null context fails here with
		// IllegalArgumentException rather than a NullPointerException.
		checkConfiguration();

		_uiloop = _promotionContext._uiLoop;
		_thumbBitmapAgent = _promotionContext._thumbBitmapAgent;
		_context = _promotionContext._context;

		_imageTransaction = _thumbBitmapAgent.createBitmapTransaction();
	}

	/*
	 * displays the loading image &load asyc
	 */
	public void displayImageView(String url, SmartImageView imageView) {
		checkConfiguration();
		_imageView = imageView;
		// update bitmap
		CompositeBitmap bitmap = retainBitmap(url);
		// A memory hit comes back already retained, so trySetBitmap can set it at once on the
		// calling thread and release it; a miss falls through to a disk or network load.
		if (bitmap == null) {
			loadAnyWay(url);
		} else {
			trySetBitmap(bitmap);
		}

	}

	private void loadAnyWay(String url) {
		// Only the cached and received callbacks act, and both post the bitmap to the UI loop;
		// onTransactionFailure does nothing, so a failed load leaves the view as it was. The
		// policy allows RETRY_IMAGE (1) retry at PRIORITY_THUMB.
		_imageTransaction.loadAnyway(getURI(url), url,
				new BitmapReactor<String>() {

					@Override
					public void onStartLoadFromDisk(String ctx)
							throws Exception {
					}

					@Override
					public void onStartDownload(String ctx) throws Exception {
					}

					@Override
					public void onBitmapCached(String ctx, CompositeBitmap bitmap, boolean inMemoryCache) throws Exception {
						postReplaceDrawable(bitmap);
					}

					@Override
					public void onTransportActived(String ctx) throws Exception {
					}

					@Override
					public void onTransportInactived(String ctx) throws Exception {
					}

					@Override
					public void onContentTypeReceived(String ctx, String contentType) throws Exception {
					}

					@Override
					public void onProgress(String ctx, long currentByteSize, long totalByteSize) throws Exception {
					}

					@Override
					public void onBitmapReceived(String ctx, CompositeBitmap bitmap) throws Exception {
						postReplaceDrawable(bitmap);
					}

					@Override
					public void onTransactionFailure(String ctx, int failureReason) throws Exception {
					}
				}, null,
				new TransactionPolicy().maxRetryCount(API.RETRY_IMAGE)
						.priority(API.PRIORITY_THUMB));
	}

	private void checkConfiguration() {

		if (_promotionContext == null) {
			throw new IllegalArgumentException("configuration is null, plean init configuration");
		}
	}

	protected void postReplaceDrawable(final CompositeBitmap bitmap) {

		/*-- balances the release done in trySetBitmap, which decreases the reference count by 1 */
		bitmap.retain();
		_uiloop.submit(new Runnable() {
			@Override
			public void run() {
				trySetBitmap(bitmap);
			}
		});
	}

	private CompositeBitmap retainBitmap(String url) {

		return _thumbBitmapAgent.tryRetainFromMemorySync(this
				.getURI(url));

	}

	/**
	 * Returns true only when a non-null bitmap was set without exception; the finally block
	 * releases one retain on both outcomes, so each bitmap passed here must carry exactly one
	 * retain.
	 */
	private boolean trySetBitmap(final CompositeBitmap bitmap) {
		if (bitmap != null) {
			try {
				setBitmapToImageView(bitmap);
			} catch (Exception e) {
				LOG.warn("exception when setBitmapToImageView detail:{}",
						ExceptionUtils.exception2detail(e));
				return false;
			} finally {
				bitmap.release();
			}
			return true;
		}
		return false;
	}

	private void setBitmapToImageView(final CompositeBitmap bitmap) {
		if(null != _imageView)
		_imageView.replaceDrawable(new CompositeBitmapDrawable(
				_context.getResources(), bitmap));
	}

	/*
	 * transfer the image url to URI
	 */
	private URI getURI(String url) {
		// A malformed url has its stack trace printed, and null is returned.
		URI uri = null;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return uri;
	}

	

	/**
	 * Replaces only the field checked by checkConfiguration; the loop, agent and Android context
	 * copied in the constructor stay unchanged.
	 */
	public void setPromotionContext(PromotionContext promotionContext) {
		_promotionContext  = promotionContext;
	}

}
