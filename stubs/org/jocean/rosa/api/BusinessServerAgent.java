// Stand-in for the org.jocean rosa library: JSON request/response calls to the business server.
package org.jocean.rosa.api;

public interface BusinessServerAgent {

	/** The request's class has no registered URL. */
	public static final int FAILURE_UNREGISTERED = 1;

	/** Every try failed: connection, HTTP status or reply not parsable as the response class. */
	public static final int FAILURE_REQUEST = 2;

	public interface SignalReactor<CTX, RESP> {

		public void onResponseReceived(CTX ctx, RESP response) throws Exception;

		public void onTransactionFailure(CTX ctx, int failureReason)
				throws Exception;
	}

	public interface SignalTransaction {

		/**
		 * Returns at once; the request runs on the io loop and ends in exactly one reactor call.
		 */
		public <CTX, RESP> void start(Object request, CTX ctx,
				Class<RESP> respCls, SignalReactor<CTX, RESP> reactor,
				TransactionPolicy policy);
	}

	public SignalTransaction createSignalTransaction();
}
