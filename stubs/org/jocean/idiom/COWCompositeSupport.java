// Stand-in for the org.jocean idiom library: a copy-on-write list of components (listeners).
package org.jocean.idiom;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class COWCompositeSupport<T> {

	private static final Logger LOG = LoggerFactory
			.getLogger(COWCompositeSupport.class);

	private final List<T> _components = new CopyOnWriteArrayList<T>();

	public void addComponent(final T component) {
		_components.add(component);
	}

	public void removeComponent(final T component) {
		_components.remove(component);
	}

	/**
	 * Visits the components present when the call starts; a visitor's exception is logged and the
	 * next component is still visited.
	 */
	public void foreachComponent(final Visitor<T> visitor) {
		for (T component : _components) {
			try {
				visitor.visit(component);
			} catch (Exception e) {
				LOG.warn("exception when visit {}, detail:{}", component,
						ExceptionUtils.exception2detail(e));
			}
		}
	}
}
