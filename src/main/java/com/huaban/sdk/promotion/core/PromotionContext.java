/*
 * Holds the shared runtime of the promotion SDK: UI and network execution loops with their event
 * sources, byte and int pools, an HTTP stack over a Netty client, the business-request agent, blob
 * and bitmap agents, lifecycle listeners, device info and the application context. Builder.build()
 * creates every service in initDefaultValues, in dependency order: pools and client first, then
 * the HTTP stack, then the agents that use it. The private constructor copies the results into
 * public final fields. A request map must be supplied through requestMap() before build(), since
 * each entry is registered with the business agent.
 */
package com.huaban.sdk.promotion.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;

import com.huaban.sdk.promotion.bean.DeviceInfo;
import com.huaban.sdk.promotion.core.listener.LifecycleListener;
import com.huaban.sdk.promotion.helper.DeviceHelper;
import com.huaban.sdk.promotion.repo.DefaultHttpPartRepo;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.util.Map;

import org.jocean.android.AndroidUtils;
import org.jocean.android.bitmap.BitmapAgent;
import org.jocean.android.bitmap.Bitmaps;
import org.jocean.android.bitmap.CompositeBitmapCache;
import org.jocean.event.api.EventReceiverSource;
import org.jocean.event.core.FlowContainer;
import org.jocean.httpclient.HttpStack;
import org.jocean.idiom.COWCompositeSupport;
import org.jocean.idiom.ExceptionUtils;
import org.jocean.idiom.ExectionLoop;
import org.jocean.idiom.pool.BytesPool;
import org.jocean.idiom.pool.IntsPool;
import org.jocean.idiom.pool.Pools;
import org.jocean.netty.NettyClient;
import org.jocean.rosa.api.BlobAgent;
import org.jocean.rosa.api.BusinessServerAgent;
import org.jocean.rosa.impl.BusinessServerImpl;
import org.jocean.rosa.impl.DefaultBlobAgent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PromotionContext {

	private static final Logger LOG = LoggerFactory
			.getLogger(PromotionContext.class);

	public final ExectionLoop _uiLoop;

	public final EventReceiverSource _uisource;

	public final ExectionLoop _ioLoop;

	public final EventReceiverSource _iosource;

	/*-- internal resource management required by applications --*/
	public final BytesPool _bytesPool;

	public final IntsPool _intsPool;

	public final HttpStack _http;

	public final NettyClient _client;

	/*-- services access facade --*/
	public final BusinessServerAgent _businessAgent;

	public final BlobAgent _imageAgent;
	public final BitmapAgent _thumbBitmapAgent;

	/**
	 * Created by the Builder; PromotionClient adds and removes listeners here.
	 */
	public final COWCompositeSupport<LifecycleListener> _lifecycleListenerSupport;
	
	/**
	 * Filled by the Builder as the last step of build(); PromotionLoader reads it for every
	 * request.
	 */
	public final DeviceInfo _deviceInfo;
	
	public final Context _context;

	private PromotionContext(Builder builder) {
		_bytesPool = builder._bytesPool;
		_client = builder._client;
		_http = builder._http;
		_intsPool = builder._intsPool;

		_ioLoop = builder._ioLoop;
		_iosource = builder._iosource;
		_uiLoop = builder._uiLoop;
		_uisource = builder._uisource;

		_businessAgent = builder._businessAgent;
		_imageAgent = builder._imageAgent;
		_thumbBitmapAgent = builder._thumbBitmapAgent;

		_lifecycleListenerSupport = builder._lifecycleListenerSupport;
		
		_deviceInfo = builder._deviceInfo;
		
		_context = builder._context;
	}

	public static class Builder {

		private ExectionLoop _uiLoop;

		private final COWCompositeSupport<LifecycleListener> _lifecycleListenerSupport = new COWCompositeSupport<LifecycleListener>();

		private EventReceiverSource _uisource;

		private ExectionLoop _ioLoop;

		private EventReceiverSource _iosource;

		private DeviceInfo _deviceInfo;

		private Context _context;

		/*-- internal resource management required by applications --*/
		private BytesPool _bytesPool;

		private IntsPool _intsPool;

		private HttpStack _http;

		private NettyClient _client;

		/*-- services access facade --*/
		private BusinessServerAgent _businessAgent;

		private BlobAgent _imageAgent;
		private BitmapAgent _thumbBitmapAgent;
		Map<String, Class<?>> _requestMap;

		/*
		 * get context
		 */
		public Builder(Context context) {

			// Keeps the application context rather than the one passed in, so a built context
			// never holds the caller's Activity.
			_context = context.getApplicationContext();
		}

		/**
		 * Each call builds fresh loops, pools, client and agents; two builds from one Builder
		 * share only the listener set and the request map.
		 */
		public PromotionContext build() {

			initDefaultValues();
			return new PromotionContext(this);

		}

		public Builder requestMap(Map<String, Class<?>> requestMap) {

			_requestMap = requestMap;
			return this;
		}

		private Builder deviceInfo() {
			_deviceInfo = DeviceHelper.readDeviceInfo(_context);
			return this;
		}

		/*
		 * the default value that we initialize
		 */
		private void initDefaultValues() {
			// new Handler() binds to the calling thread's Looper, so build() must run on a thread
			// with a Looper, normally the main thread, for this to act as the UI loop.
			_uiLoop = AndroidUtils.genExectionLoopOf(new Handler());
			_uisource = new FlowContainer("global")
					.genEventReceiverSource(_uiLoop);

			_bytesPool = Pools.createCachedBytesPool(512);
			_intsPool = Pools.createCachedIntsPool(512);
			_client = new NettyClient();
			_ioLoop = _client.exectionLoop();
			_iosource = new FlowContainer("network")
					.genEventReceiverSource(_ioLoop);
			// All HTTP work is driven through the Netty client's execution loop via the network
			// event source.
			_http = new HttpStack(_bytesPool, _iosource, _client, 1);
			// registers every request type of the request map
			_businessAgent = new BusinessServerImpl(_bytesPool, _http, _iosource) {
				{
					// This instance initializer runs after BusinessServerImpl's constructor, so a
					// null map throws IllegalArgumentException out of build() before any type is
					// registered.
					checkRequestMap();
					initRequest(_requestMap, this);
				}
			};

			_imageAgent = new DefaultBlobAgent(_bytesPool, _http, _iosource,
					new DefaultHttpPartRepo());
			// Disk cache of at most 10 MiB (10 * 1024 * 1024 bytes) with app version 2; it is null
			// when opening fails.
			final DiskLruCache diskCache = initDiskCache(initCacheLocation(),
					2, 10 * 1024 * 1024);
			final CompositeBitmapCache memoryCache = new CompositeBitmapCache(
					(int) estimateMemoryInBytesUsedByBitmaps());
			_thumbBitmapAgent = Bitmaps.createBitmapAgent(_bytesPool,
					_iosource, Bitmap.Config.RGB_565, _imageAgent, memoryCache,
					diskCache);

			// Device info is read last, after every service exists.
			deviceInfo();
		}

		/*
		 * the location of cache
		 */
		private File initCacheLocation() {
			// External storage is used only when its state is MEDIA_MOUNTED, otherwise the app's
			// internal files directory; both paths end in Android-PromoCache.
			boolean externalStorageWritable = Environment.MEDIA_MOUNTED
					.equals(Environment.getExternalStorageState());
			File cacheLocation = null;
			if (externalStorageWritable) {
				cacheLocation = new File(Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ "Android-PromoCache");
			} else {
				cacheLocation = new File(_context.getFilesDir()
						+ File.separator + "Android-PromoCache");
			}
			cacheLocation.mkdirs();
			return cacheLocation;
		}

		private static DiskLruCache initDiskCache(final File cacheLocation,
				final int appVersion, final long maxSize) {
			DiskLruCache cache = null;
			// Returns null for a null location or when open throws; valueCount 1 means one file
			// per cache entry.
			if (cacheLocation == null) {
				return cache;
			}
			try {
				cache = DiskLruCache.open(cacheLocation, appVersion, 1,
						maxSize);
			} catch (Exception e) {
				LOG.warn("exception when create DiskLruCache, detil:{}",
						ExceptionUtils.exception2detail(e));
			}
			return cache;
		}

		protected void checkRequestMap() {
			if (_requestMap == null) {
				throw new IllegalArgumentException(
						"the request map is null");
			}
		}

		final void initRequest(Map<String, Class<?>> requestMap,
				BusinessServerImpl impl) {
			// Keys are endpoint URLs and values are request classes, so registerRequestType
			// receives them as (class, url).
			for (Map.Entry<String, Class<?>> entry : requestMap.entrySet()) {
				impl.registerRequestType(entry.getValue(), entry.getKey());
			}
		}

		private long estimateMemoryInBytesUsedByBitmaps() {
			// Worked values: on Honeycomb or later with a maxMemory of 64 MiB the budget is max(10
			// MiB, 32 MiB) = 32 MiB, and with 16 MiB it stays 10 MiB; before Honeycomb it is
			// always 10 MiB.
			long bytesBitmaps = 10 * 1024 * 1024;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				Debug.getNativeHeapSize();
			} else {
				bytesBitmaps = Math.max(10 * 1024 * 1024, Runtime.getRuntime()
						.maxMemory() / 2);
			}
			return bytesBitmaps;

		}
	}

}
