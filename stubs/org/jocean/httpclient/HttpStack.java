// Stand-in for the org.jocean httpclient library: plain HTTP through HttpURLConnection.
package org.jocean.httpclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.jocean.event.api.EventReceiverSource;
import org.jocean.idiom.pool.BytesPool;
import org.jocean.netty.NettyClient;

public class HttpStack {

	/**
	 * Told of one reply with a 2xx status: first the connection (status, headers), then the body
	 * block by block.
	 */
	public interface Receiver {

		public void onResponse(HttpURLConnection connection) throws Exception;

		public void onContent(byte[] block, int length) throws Exception;
	}

	private final BytesPool _bytesPool;

	/**
	 * The agents call execute on the client's io loop (the source's loop), so requests already run
	 * one at a time there; source, client and maxConnections add nothing to that here.
	 */
	public HttpStack(final BytesPool bytesPool, final EventReceiverSource source,
			final NettyClient client, final int maxConnections) {
		_bytesPool = bytesPool;
	}

	/**
	 * Blocks until the whole reply is read. A non-null body is POSTed, else it is a GET. timeout
	 * (ms) is both connect and read timeout, 0 for none. A status outside 2xx, or a body shorter
	 * than its Content-Length, throws IOException.
	 */
	public void execute(final String url, final Map<String, String> headers,
			final byte[] body, final long timeout, final Receiver receiver)
			throws Exception {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			connection.setConnectTimeout((int) timeout);
			connection.setReadTimeout((int) timeout);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (null != body) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			final int status = connection.getResponseCode();
			if (status / 100 != 2) {
				throw new IOException("HTTP status " + status + " from " + url);
			}
			receiver.onResponse(connection);
			final byte[] block = _bytesPool.retainObject();
			long read = 0;
			try (InputStream in = connection.getInputStream()) {
				int length;
				while ((length = in.read(block)) >= 0) {
					read += length;
					receiver.onContent(block, length);
				}
			} finally {
				_bytesPool.returnObject(block);
			}
			// HttpURLConnection ends a body cut short without error
			if (read < connection.getContentLengthLong()) {
				throw new IOException("body of " + url + " ended after " + read + " bytes");
			}
		} finally {
			connection.disconnect();
		}
	}
}
