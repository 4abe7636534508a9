package com.igexin.a.f;

import android.content.ServiceConnection;

import com.igexin.a.b.d_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push SDK's connection owner: its state b, the connections by key (g_2), the
 * entries that each connection lists, entry to connection key (h_2), and the key that each
 * service connection listener was bound for (i_2).
 */
public class c {

	public d_2 b;

	public final Map<String, b> g_2 = new HashMap<String, b>();

	public final Map<String, String> h_2 = new HashMap<String, String>();

	public final Map<ServiceConnection, String> i_2 = new HashMap<ServiceConnection, String>();

	/**
	 * The entries of h_2 that belong to the connection under key.
	 */
	public List<String> c(String key) {
		final List<String> entries = new ArrayList<String>();
		for (Map.Entry<String, String> entry : h_2.entrySet()) {
			if (key.equals(entry.getValue())) {
				entries.add(entry.getKey());
			}
		}
		return entries;
	}

	static String access$2100(c owner, ServiceConnection listener) {
		return owner.i_2.get(listener);
	}
}
