// Stand-in for the org.jocean rosa library: blob agent that downloads over HTTP and resumes an
// unfinished download from the part kept in its repo (Range request).
package org.jocean.rosa.impl;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

import org.jocean.event.api.EventReceiverSource;
import org.jocean.httpclient.HttpStack;
import org.jocean.idiom.ExceptionUtils;
import org.jocean.idiom.pool.BytesPool;
import org.jocean.rosa.api.BlobAgent;
import org.jocean.rosa.api.HttpPartRepo;
import org.jocean.rosa.api.TransactionPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultBlobAgent implements BlobAgent {

	private static final Logger LOG = LoggerFactory
			.getLogger(DefaultBlobAgent.class);

	private final HttpStack _http;

	private final EventReceiverSource _source;

	private final HttpPartRepo _repo;

	/**
	 * Loads run on source's loop; the HTTP stack reads with its own pool.
	 */
	public DefaultBlobAgent(final BytesPool bytesPool, final HttpStack http,
			final EventReceiverSource source, final HttpPartRepo repo) {
		_http = http;
		_source = source;
		_repo = repo;
	}

	@Override
	public void load(final URI uri, final BlobReactor reactor,
			final TransactionPolicy policy) {
		_source.exectionLoop().submit(() -> {
			try {
				doLoad(uri.toString(), reactor, policy);
			} catch (Exception e) {
				LOG.warn("exception when call reactor, detail:{}",
						ExceptionUtils.exception2detail(e));
			}
		});
	}

	private void doLoad(final String url, final BlobReactor reactor,
			final TransactionPolicy policy) throws Exception {
		for (int tried = 0;; tried++) {
			final byte[] blob;
			try {
				blob = download(url, reactor, policy.timeoutFromActived());
			} catch (Exception e) {
				LOG.warn("try {} of {} failed, detail:{}", tried, url,
						ExceptionUtils.exception2detail(e));
				if (tried < policy.maxRetryCount()) {
					continue;
				}
				reactor.onTransactionFailure(FAILURE_DOWNLOAD);
				return;
			}
			reactor.onBlobReceived(blob);
			return;
		}
	}

	/**
	 * One try. A kept part is asked for the rest; a 206 reply is appended to it, a 200 reply
	 * starts over. When the try fails after some bytes came, they are kept for the next one.
	 */
	private byte[] download(final String url, final BlobReactor reactor,
			final long timeout) throws Exception {
		final byte[] part = _repo.get(url);
		final Map<String, String> headers = null != part
				? Collections.singletonMap("Range", "bytes=" + part.length + "-")
				: Collections.<String, String> emptyMap();
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		final boolean[] actived = { false };
		try {
			_http.execute(url, headers, null, timeout, new HttpStack.Receiver() {
				private long _total;

				@Override
				public void onResponse(HttpURLConnection connection) throws Exception {
					if (null != part
							&& connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
						received.write(part);
					}
					final long length = connection.getContentLengthLong();
					_total = length >= 0 ? received.size() + length : -1;
					actived[0] = true;
					reactor.onTransportActived();
					reactor.onContentTypeReceived(connection.getContentType());
				}

				@Override
				public void onContent(byte[] block, int length) throws Exception {
					received.write(block, 0, length);
					reactor.onProgress(received.size(), _total);
				}
			});
		} catch (Exception e) {
			if (received.size() > 0) {
				_repo.put(url, received.toByteArray());
			}
			throw e;
		} finally {
			if (actived[0]) {
				reactor.onTransportInactived();
			}
		}
		_repo.remove(url);
		return received.toByteArray();
	}
}
