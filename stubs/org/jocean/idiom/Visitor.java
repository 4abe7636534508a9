// Stand-in for the org.jocean idiom library: the callback of COWCompositeSupport.foreachComponent.
package org.jocean.idiom;

public interface Visitor<T> {

	public void visit(T t) throws Exception;
}
