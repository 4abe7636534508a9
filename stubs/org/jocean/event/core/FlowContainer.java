// Stand-in for the org.jocean event library: makes event receiver sources bound to a loop.
package org.jocean.event.core;

import org.jocean.event.api.EventReceiverSource;
import org.jocean.idiom.ExectionLoop;

public class FlowContainer {

	/**
	 * name only labels the container; nothing here reads it.
	 */
	public FlowContainer(final String name) {
	}

	public EventReceiverSource genEventReceiverSource(final ExectionLoop loop) {
		return () -> loop;
	}
}
