/*
 * Entry point for host apps. The constructor builds a PromotionContext with the promotion-list
 * request mapping and publishes it in IocContainer. loadList opens the PromotionList activity, and
 * lifecycle listeners are added to or removed from the context's copy-on-write listener set.
 */
package com.huaban.sdk.promotion.core;

import android.content.Context;
import android.content.Intent;

import com.huaban.sdk.api.promotion.PromotionListRequest;
import com.huaban.sdk.promotion.api.API;
import com.huaban.sdk.promotion.core.ioc.IocContainer;
import com.huaban.sdk.promotion.core.listener.LifecycleListener;
import com.huaban.sdk.promotion.ui.PromotionList;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromotionClient {

	private static final Logger LOG = LoggerFactory
			.getLogger(PromotionClient.class);

	private final Context _context;

	private PromotionContext _promotionContext;

	/*
	 * constructor methid
	 */
	public PromotionClient(Context context) {
		_context = context;
		initContext(context);
	}

	/*
	 * show the online promotion list
	 */
	public void loadList() {
		checkConfiguration();

		// The context is final and set in the constructor, so this only fails when the client was
		// built with null, which initContext would already have dereferenced.
		if (_context == null) {
			throw new IllegalArgumentException("context is null");
		}
		Intent intent = new Intent(_context, PromotionList.class);
		_context.startActivity(intent);
	}

	public void registerLifecycleListener(LifecycleListener lifecycleListener) {
		checkConfiguration();

		// A null listener is only logged at debug level, never added.
		if (null != lifecycleListener) {
			_promotionContext._lifecycleListenerSupport
					.addComponent(lifecycleListener);
		} else {
			LOG.debug("registerLifecycleListener listener is null");
		}
	}

	public void unregisterLifecycleListener(
			LifecycleListener lifecycleListener) {

		checkConfiguration();

		if (null != lifecycleListener) {
			if (_promotionContext._lifecycleListenerSupport != null)
				_promotionContext._lifecycleListenerSupport
						.removeComponent(lifecycleListener);
		} else {
			LOG.debug("registerLifecycleListener listener is null");
		}
	}

	/**
	 * Maps the list endpoint to its request class and publishes the built context under the key
	 * IocContainer.PROMOTION.
	 */
	private void initContext(Context context) {
		// The anonymous HashMap fills itself in its instance initializer. The map must be given
		// before build(), which throws IllegalArgumentException when no request map was set.
		_promotionContext = new PromotionContext.Builder(context).requestMap(
				new HashMap<String, Class<?>>() {
					private static final long serialVersionUID = 543727212353217316L;
					{
						put(API.API_PROMOTION, PromotionListRequest.class);
					}
				}).build();
		IocContainer.setObj(IocContainer.PROMOTION, _promotionContext);
	}

	private void checkConfiguration() {
		if (_promotionContext == null) {
			throw new IllegalStateException("context is null");
		}
	}
}
