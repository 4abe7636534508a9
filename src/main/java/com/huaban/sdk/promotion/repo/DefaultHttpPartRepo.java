/*
 * Map-backed HttpPartRepo shared across threads through ConcurrentHashMap. put replaces an earlier
 * part for the same URL, and a null URL or part throws NullPointerException.
 */
package com.huaban.sdk.promotion.repo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jocean.rosa.api.HttpPartRepo;

/**
 * Keeps the parts of unfinished image downloads in memory, by URL; they are lost when the process
 * ends.
 */
public class DefaultHttpPartRepo implements HttpPartRepo {

	private final Map<String, byte[]> _parts = new ConcurrentHashMap<String, byte[]>();

	@Override
	public byte[] get(String url) {
		return _parts.get(url);
	}

	@Override
	public void put(String url, byte[] part) {
		_parts.put(url, part);
	}

	@Override
	public void remove(String url) {
		_parts.remove(url);
	}
}
