// Stand-in for the org.jocean rosa library: business agent that POSTs each request bean as JSON
// (Gson) to the URL registered for its class and parses the JSON reply.
package org.jocean.rosa.impl;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jocean.event.api.EventReceiverSource;
import org.jocean.httpclient.HttpStack;
import org.jocean.idiom.ExceptionUtils;
import org.jocean.idiom.pool.BytesPool;
import org.jocean.rosa.api.BusinessServerAgent;
import org.jocean.rosa.api.TransactionPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each started transaction is queued on the source's execution loop, where the URL registered for
 * the request's class is looked up, so registerRequestType must come first. The request is then
 * posted as Gson JSON and tried again until it succeeds or the policy's retry count is used up. At
 * the end one reactor method is called, and any exception that method throws is only logged.
 */
public class BusinessServerImpl implements BusinessServerAgent {

	private static final Logger LOG = LoggerFactory
			.getLogger(BusinessServerImpl.class);

	private static final Map<String, String> JSON_HEADERS = Collections
			.singletonMap("Content-Type", "application/json");

	private final Gson _gson = new Gson();

	private final Map<Class<?>, String> _urls = new ConcurrentHashMap<Class<?>, String>();

	private final HttpStack _http;

	private final EventReceiverSource _source;

	/**
	 * Requests run on source's loop; the HTTP stack reads with its own pool.
	 */
	public BusinessServerImpl(final BytesPool bytesPool, final HttpStack http,
			final EventReceiverSource source) {
		_http = http;
		_source = source;
	}

	public void registerRequestType(final Class<?> reqCls, final String url) {
		_urls.put(reqCls, url);
	}

	@Override
	public SignalTransaction createSignalTransaction() {
		return new SignalTransaction() {
			@Override
			public <CTX, RESP> void start(final Object request, final CTX ctx,
					final Class<RESP> respCls,
					final SignalReactor<CTX, RESP> reactor,
					final TransactionPolicy policy) {
				_source.exectionLoop().submit(() -> {
					try {
						send(request, ctx, respCls, reactor, policy);
					} catch (Exception e) {
						LOG.warn("exception when call reactor, detail:{}",
								ExceptionUtils.exception2detail(e));
					}
				});
			}
		};
	}

	private <CTX, RESP> void send(final Object request, final CTX ctx,
			final Class<RESP> respCls, final SignalReactor<CTX, RESP> reactor,
			final TransactionPolicy policy) throws Exception {
		final String url = _urls.get(request.getClass());
		if (null == url) {
			LOG.warn("no url registered for {}", request.getClass());
			reactor.onTransactionFailure(ctx, FAILURE_UNREGISTERED);
			return;
		}
		final byte[] body = _gson.toJson(request).getBytes(StandardCharsets.UTF_8);
		for (int tried = 0;; tried++) {
			final RESP response;
			try {
				response = post(url, body, respCls, policy.timeoutFromActived());
			} catch (Exception e) {
				LOG.warn("try {} of {} failed, detail:{}", tried, url,
						ExceptionUtils.exception2detail(e));
				if (tried < policy.maxRetryCount()) {
					continue;
				}
				reactor.onTransactionFailure(ctx, FAILURE_REQUEST);
				return;
			}
			reactor.onResponseReceived(ctx, response);
			return;
		}
	}

	private <RESP> RESP post(final String url, final byte[] body,
			final Class<RESP> respCls, final long timeout) throws Exception {
		final ByteArrayOutputStream reply = new ByteArrayOutputStream();
		_http.execute(url, JSON_HEADERS, body, timeout, new HttpStack.Receiver() {
			@Override
			public void onResponse(HttpURLConnection connection) {
			}

			@Override
			public void onContent(byte[] block, int length) {
				reply.write(block, 0, length);
			}
		});
		final RESP response = _gson.fromJson(
				reply.toString(StandardCharsets.UTF_8.name()), respCls);
		if (null == response) {
			throw new IOException("empty reply from " + url);
		}
		return response;
	}
}
