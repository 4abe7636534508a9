// Stand-in for the org.jocean rosa library: how a transaction is retried and timed out.
package org.jocean.rosa.api;

public class TransactionPolicy {

	private int _maxRetryCount = 0;

	private long _timeoutFromActived = 0;

	/**
	 * Extra tries after a failed one; 0 tries once.
	 */
	public TransactionPolicy maxRetryCount(final int maxRetryCount) {
		_maxRetryCount = maxRetryCount;
		return this;
	}

	public int maxRetryCount() {
		return _maxRetryCount;
	}

	/**
	 * Connect and read timeout of each try in ms; 0 waits without limit.
	 */
	public TransactionPolicy timeoutFromActived(final long timeoutFromActived) {
		_timeoutFromActived = timeoutFromActived;
		return this;
	}

	public long timeoutFromActived() {
		return _timeoutFromActived;
	}

	/**
	 * Not used: the single io thread runs transactions in the order they start.
	 */
	public TransactionPolicy priority(final int priority) {
		return this;
	}
}
