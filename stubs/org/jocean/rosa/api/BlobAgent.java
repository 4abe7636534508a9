// Stand-in for the org.jocean rosa library: downloads whole blobs (bytes) over HTTP.
package org.jocean.rosa.api;

import java.net.URI;

public interface BlobAgent {

	/** Every try to download failed. */
	public static final int FAILURE_DOWNLOAD = 3;

	/**
	 * Called on the io loop. Each try that gets a reply is framed by onTransportActived and
	 * onTransportInactived; the load ends in onBlobReceived or onTransactionFailure.
	 */
	public interface BlobReactor {

		public void onTransportActived() throws Exception;

		public void onContentTypeReceived(String contentType) throws Exception;

		/**
		 * totalByteSize is -1 when the reply gives no length.
		 */
		public void onProgress(long currentByteSize, long totalByteSize)
				throws Exception;

		public void onTransportInactived() throws Exception;

		public void onBlobReceived(byte[] blob) throws Exception;

		public void onTransactionFailure(int failureReason) throws Exception;
	}

	public void load(URI uri, BlobReactor reactor, TransactionPolicy policy);
}
