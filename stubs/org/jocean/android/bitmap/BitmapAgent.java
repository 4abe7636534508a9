// Stand-in for the org.jocean android library: loads bitmaps from memory, disk or network.
package org.jocean.android.bitmap;

import android.graphics.BitmapFactory;

import java.net.URI;

import org.jocean.rosa.api.TransactionPolicy;

public interface BitmapAgent {

	/** loadAnyway was given a null URI. */
	public static final int FAILURE_NO_URI = 4;

	/** The downloaded bytes are no image. Download failures pass BlobAgent's reason on. */
	public static final int FAILURE_DECODE = 5;

	/**
	 * Called on the io loop. The bitmap passed to onBitmapCached or onBitmapReceived is released
	 * after the call returns: retain it to keep it.
	 */
	public interface BitmapReactor<CTX> {

		public void onStartLoadFromDisk(CTX ctx) throws Exception;

		public void onStartDownload(CTX ctx) throws Exception;

		public void onBitmapCached(CTX ctx, CompositeBitmap bitmap,
				boolean inMemoryCache) throws Exception;

		public void onTransportActived(CTX ctx) throws Exception;

		public void onTransportInactived(CTX ctx) throws Exception;

		public void onContentTypeReceived(CTX ctx, String contentType)
				throws Exception;

		public void onProgress(CTX ctx, long currentByteSize, long totalByteSize)
				throws Exception;

		public void onBitmapReceived(CTX ctx, CompositeBitmap bitmap)
				throws Exception;

		public void onTransactionFailure(CTX ctx, int failureReason)
				throws Exception;
	}

	public interface BitmapTransaction {

		/**
		 * Looks in the memory cache, then the disk cache, then downloads; ends in onBitmapCached,
		 * onBitmapReceived or onTransactionFailure. options decode the bytes; null decodes with
		 * the agent's Bitmap.Config.
		 */
		public <CTX> void loadAnyway(URI uri, CTX ctx,
				BitmapReactor<CTX> reactor, BitmapFactory.Options options,
				TransactionPolicy policy);
	}

	public BitmapTransaction createBitmapTransaction();

	/**
	 * The bitmap in the memory cache with a reference for the caller, or null.
	 */
	public CompositeBitmap tryRetainFromMemorySync(URI uri);
}
