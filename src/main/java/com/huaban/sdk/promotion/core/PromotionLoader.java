/*
 * Fetches the promotion list from the business server. load() stamps the caller's request with the
 * device info held by the PromotionContext. It then starts a new signal transaction that expects a
 * PromotionListResponse and forwards the response or the failure code to the given listener. The
 * reactor is wrapped by InterfaceUtils.genAsyncImpl with the UI execution loop, so listener
 * methods are dispatched through that loop.
 */
package com.huaban.sdk.promotion.core;

import com.huaban.sdk.api.promotion.PromotionListRequest;
import com.huaban.sdk.api.promotion.PromotionListResponse;
import com.huaban.sdk.promotion.api.API;
import com.huaban.sdk.promotion.bean.DeviceInfo;

import org.jocean.idiom.ExectionLoop;
import org.jocean.idiom.InterfaceUtils;
import org.jocean.rosa.api.BusinessServerAgent;
import org.jocean.rosa.api.BusinessServerAgent.SignalReactor;
import org.jocean.rosa.api.BusinessServerAgent.SignalTransaction;
import org.jocean.rosa.api.TransactionPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromotionLoader {

	private static final Logger LOG = LoggerFactory
			.getLogger(PromotionLoader.class);

	public static interface SignalLoadingListener {

		public void onLoadingReceived(PromotionListResponse body);

		public void onLoadingFailed(int failureReason);
	}

	private final BusinessServerAgent _businessAgent;

	private final ExectionLoop _uiloop;
	private PromotionContext _promotionContext;

	public PromotionLoader(PromotionContext promotionContext) {

		this._promotionContext = promotionContext;
		_businessAgent = _promotionContext._businessAgent;
		_uiloop = _promotionContext._uiLoop;
	}

	/**
	 * Changes req in place before sending. Each call creates its own transaction and returns it to
	 * the caller. The policy allows up to RETRY_SIGNAL (2) retries, a 10 s timeout counted from
	 * activation and PRIORITY_SIGNAL priority.
	 */
	public SignalTransaction load(final PromotionListRequest req,
			final SignalLoadingListener listener) {

		wrapRequest(req);

		final SignalTransaction signalTrans = _businessAgent
				.createSignalTransaction();

		signalTrans.start(
				req,
				null,
				PromotionListResponse.class,
				InterfaceUtils
						.genAsyncImpl(
								SignalReactor.class,
								new SignalReactor<Object, PromotionListResponse>() {

									@Override
									public void onResponseReceived(Object ctx,
											PromotionListResponse response)
											throws Exception {
										if (LOG.isDebugEnabled()) {
											LOG.debug("on response received");
										}
										// listener is read only inside these callbacks, so a null
										// listener fails only when a response or failure arrives.
										listener.onLoadingReceived(response);
									}

									@Override
									public void onTransactionFailure(
											Object ctx, int failureReason)
											throws Exception {

										if (LOG.isDebugEnabled()) {
											LOG.debug(
													"on transaction failured {}",
													failureReason);
										}
										listener.onLoadingFailed(failureReason);
									}

								}, _uiloop, null),
				new TransactionPolicy().maxRetryCount(API.RETRY_SIGNAL)
						.timeoutFromActived(API.TIMEOUT_LONG)
						.priority(API.PRIORITY_SIGNAL));
		return signalTrans;
	}

	private void wrapRequest(PromotionListRequest req) {
		// Requires _deviceInfo, which build() sets last. A context set through setPromotionContext
		// changes only where device data comes from here, not the agent or loop taken in the
		// constructor.
		final DeviceInfo deviceInfo = _promotionContext._deviceInfo;
		req.setScreenWidth(deviceInfo.getWidth());
		req.setScreenHeight(deviceInfo.getHeight());
		req.setDensityDpi(deviceInfo.getDensityDpi());
		req.setChannel(deviceInfo.getChannelName());
		req.setVersionCode(deviceInfo.getVersionCode());
		req.setSdkVerCode(deviceInfo.getSdkVersion());
		req.setBrand(deviceInfo.getBrand());
		req.setModel(deviceInfo.getModel());
		req.setMeNumber(deviceInfo.getMeNumber());
		req.setMsNumber(deviceInfo.getMsNumber());
		req.setRamSize(deviceInfo.getRamSize());
		req.setRomSize(deviceInfo.getRomSize());
		req.setDesiredHeight(deviceInfo.getDesiredHeight());
		req.setDesiredWidth(deviceInfo.getDesiredWidth());
		req.setPackageName(deviceInfo.getPackageName());
	}

	public void setPromotionContext(PromotionContext promotionContext) {
		_promotionContext = promotionContext;
	}
}
