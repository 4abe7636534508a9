// Stand-in for the org.jocean netty library: owns the io thread on which network work runs.
package org.jocean.netty;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jocean.idiom.ExectionLoop;

public class NettyClient {

	private final ExecutorService _executor = Executors
			.newSingleThreadExecutor(runnable -> {
				final Thread thread = new Thread(runnable, "NettyClient-io");
				thread.setDaemon(true);
				return thread;
			});

	/**
	 * Runs submitted Runnables one by one, in order, on one background thread.
	 */
	public ExectionLoop exectionLoop() {
		return _executor::execute;
	}
}
