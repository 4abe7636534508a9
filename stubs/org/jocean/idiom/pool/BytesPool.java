// Stand-in for the org.jocean idiom library: a pool of equally sized byte blocks.
package org.jocean.idiom.pool;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BytesPool {

	private final int _blockSize;

	private final Queue<byte[]> _blocks = new ConcurrentLinkedQueue<byte[]>();

	BytesPool(final int blockSize) {
		_blockSize = blockSize;
	}

	/**
	 * A cached block, or a new one when none is cached.
	 */
	public byte[] retainObject() {
		final byte[] block = _blocks.poll();
		return null != block ? block : new byte[_blockSize];
	}

	public void returnObject(final byte[] block) {
		_blocks.offer(block);
	}
}
