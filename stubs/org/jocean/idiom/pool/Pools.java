// Stand-in for the org.jocean idiom library: factory of the block pools.
package org.jocean.idiom.pool;

public class Pools {

	public static BytesPool createCachedBytesPool(final int blockSize) {
		return new BytesPool(blockSize);
	}

	public static IntsPool createCachedIntsPool(final int blockSize) {
		return new IntsPool(blockSize);
	}
}
