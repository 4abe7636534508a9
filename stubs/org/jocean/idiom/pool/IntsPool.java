// Stand-in for the org.jocean idiom library: a pool of int blocks; nothing here draws from it,
// so it only carries its block size.
package org.jocean.idiom.pool;

public class IntsPool {

	final int _blockSize;

	IntsPool(final int blockSize) {
		_blockSize = blockSize;
	}
}
