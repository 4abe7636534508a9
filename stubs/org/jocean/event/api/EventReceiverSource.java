// Stand-in for the org.jocean event library: where a flow's work is received.
package org.jocean.event.api;

import org.jocean.idiom.ExectionLoop;

public interface EventReceiverSource {

	/**
	 * The loop on which the agents built on this source run their work.
	 */
	public ExectionLoop exectionLoop();
}
