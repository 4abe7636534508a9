// Stand-in for the org.jocean idiom library: a place where submitted work runs.
package org.jocean.idiom;

public interface ExectionLoop {

	public void submit(Runnable runnable);
}
