// Stand-in for the org.jocean android library: the bitmap agent over a memory cache, a disk cache
// and a blob agent.
package org.jocean.android.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.jocean.event.api.EventReceiverSource;
import org.jocean.idiom.ExceptionUtils;
import org.jocean.idiom.pool.BytesPool;
import org.jocean.rosa.api.BlobAgent;
import org.jocean.rosa.api.TransactionPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bitmaps {

	private static final Logger LOG = LoggerFactory.getLogger(Bitmaps.class);

	/**
	 * Loads run on source's loop; downloaded bytes that decode are kept in diskCache (when not
	 * null) and the bitmaps in memoryCache.
	 */
	public static BitmapAgent createBitmapAgent(final BytesPool bytesPool,
			final EventReceiverSource source, final Bitmap.Config config,
			final BlobAgent blobAgent, final CompositeBitmapCache memoryCache,
			final DiskLruCache diskCache) {
		return new Agent(source, config, blobAgent, memoryCache, diskCache);
	}

	private static class Agent implements BitmapAgent,
			BitmapAgent.BitmapTransaction {

		private final EventReceiverSource _source;

		private final BitmapFactory.Options _options = new BitmapFactory.Options();

		private final BlobAgent _blobAgent;

		private final CompositeBitmapCache _memoryCache;

		private final DiskLruCache _diskCache;

		Agent(final EventReceiverSource source, final Bitmap.Config config,
				final BlobAgent blobAgent, final CompositeBitmapCache memoryCache,
				final DiskLruCache diskCache) {
			_source = source;
			_options.inPreferredConfig = config;
			_blobAgent = blobAgent;
			_memoryCache = memoryCache;
			_diskCache = diskCache;
		}

		@Override
		public BitmapTransaction createBitmapTransaction() {
			return this;
		}

		@Override
		public CompositeBitmap tryRetainFromMemorySync(final URI uri) {
			return _memoryCache.retain(uri);
		}

		@Override
		public <CTX> void loadAnyway(final URI uri, final CTX ctx,
				final BitmapReactor<CTX> reactor,
				final BitmapFactory.Options options, final TransactionPolicy policy) {
			_source.exectionLoop().submit(() -> {
				try {
					load(uri, ctx, reactor,
							null != options ? options : _options, policy);
				} catch (Exception e) {
					LOG.warn("exception when call reactor, detail:{}",
							ExceptionUtils.exception2detail(e));
				}
			});
		}

		private <CTX> void load(final URI uri, final CTX ctx,
				final BitmapReactor<CTX> reactor,
				final BitmapFactory.Options options, final TransactionPolicy policy)
				throws Exception {
			if (null == uri) {
				reactor.onTransactionFailure(ctx, FAILURE_NO_URI);
				return;
			}
			CompositeBitmap bitmap = _memoryCache.retain(uri);
			final boolean inMemory = null != bitmap;
			if (!inMemory) {
				bitmap = loadFromDisk(uri, ctx, reactor, options);
				if (null != bitmap) {
					_memoryCache.put(uri, bitmap);
				}
			}
			if (null != bitmap) {
				try {
					reactor.onBitmapCached(ctx, bitmap, inMemory);
				} finally {
					bitmap.release();
				}
				return;
			}
			reactor.onStartDownload(ctx);
			_blobAgent.load(uri, new BlobAgent.BlobReactor() {
				@Override
				public void onTransportActived() throws Exception {
					reactor.onTransportActived(ctx);
				}

				@Override
				public void onContentTypeReceived(String contentType) throws Exception {
					reactor.onContentTypeReceived(ctx, contentType);
				}

				@Override
				public void onProgress(long currentByteSize, long totalByteSize)
						throws Exception {
					reactor.onProgress(ctx, currentByteSize, totalByteSize);
				}

				@Override
				public void onTransportInactived() throws Exception {
					reactor.onTransportInactived(ctx);
				}

				@Override
				public void onBlobReceived(byte[] blob) throws Exception {
					final CompositeBitmap bitmap = decode(blob, options);
					if (null == bitmap) {
						reactor.onTransactionFailure(ctx, FAILURE_DECODE);
						return;
					}
					saveToDisk(uri, blob);
					_memoryCache.put(uri, bitmap);
					try {
						reactor.onBitmapReceived(ctx, bitmap);
					} finally {
						bitmap.release();
					}
				}

				@Override
				public void onTransactionFailure(int failureReason) throws Exception {
					reactor.onTransactionFailure(ctx, failureReason);
				}
			}, policy);
		}

		/**
		 * The decoded disk entry, or null when there is none or it cannot be read or decoded.
		 */
		private <CTX> CompositeBitmap loadFromDisk(final URI uri, final CTX ctx,
				final BitmapReactor<CTX> reactor,
				final BitmapFactory.Options options) throws Exception {
			if (null == _diskCache) {
				return null;
			}
			final byte[] bytes;
			try (DiskLruCache.Snapshot snapshot = _diskCache.get(keyOf(uri))) {
				if (null == snapshot) {
					return null;
				}
				reactor.onStartLoadFromDisk(ctx);
				bytes = new byte[(int) snapshot.getLength(0)];
				new DataInputStream(snapshot.getInputStream(0)).readFully(bytes);
			} catch (IOException e) {
				LOG.warn("exception when read disk cache, detail:{}",
						ExceptionUtils.exception2detail(e));
				return null;
			}
			return decode(bytes, options);
		}

		private void saveToDisk(final URI uri, final byte[] blob) {
			if (null == _diskCache) {
				return;
			}
			try {
				final DiskLruCache.Editor editor = _diskCache.edit(keyOf(uri));
				if (null != editor) {
					try (OutputStream out = editor.newOutputStream(0)) {
						out.write(blob);
					}
					editor.commit();
					_diskCache.flush();
				}
			} catch (Exception e) {
				LOG.warn("exception when write disk cache, detail:{}",
						ExceptionUtils.exception2detail(e));
			}
		}

		/**
		 * null when bytes are no image (Robolectric's decoder throws where Android's returns null).
		 */
		private static CompositeBitmap decode(final byte[] bytes,
				final BitmapFactory.Options options) {
			try {
				final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length, options);
				return null != bitmap ? new CompositeBitmap(bitmap) : null;
			} catch (RuntimeException e) {
				LOG.warn("exception when decode, detail:{}",
						ExceptionUtils.exception2detail(e));
				return null;
			}
		}

		/**
		 * DiskLruCache keys must match [a-z0-9_-]{1,64}: the SHA-1 of the URI in hex.
		 */
		private static String keyOf(final URI uri) throws Exception {
			final byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					uri.toString().getBytes(StandardCharsets.UTF_8));
			return String.format("%040x", new BigInteger(1, digest));
		}
	}
}
