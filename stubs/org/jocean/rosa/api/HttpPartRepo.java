// Stand-in for the org.jocean rosa library: keeps the bytes of unfinished downloads, by URL, so a
// later try can resume them.
package org.jocean.rosa.api;

public interface HttpPartRepo {

	/**
	 * The bytes kept for url, or null.
	 */
	public byte[] get(String url);

	public void put(String url, byte[] part);

	public void remove(String url);
}
