package com.igexin.a.b;

import com.igexin.a.e.c.l;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push SDK's core: f() is its table of items to report again, by name.
 */
public class f_2 {

	private static final f_2 INSTANCE = new f_2();

	public final Map<String, l> reports = new HashMap<String, l>();

	public static f_2 a() {
		return INSTANCE;
	}

	public f_2 f() {
		return this;
	}

	public void a(String name, l item) {
		reports.put(name, item);
	}
}
