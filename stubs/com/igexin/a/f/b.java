package com.igexin.a.f;

/**
 * Stand-in for one push-service connection: the package and action it serves, its key, its
 * listener and, once bound, the remote interface.
 */
public class b {

	private final String _packageName;

	private final String _action;

	private final String _key;

	private final a _listener;

	private com.igexin.sdk.aidl.c _remote;

	public b(String packageName, String action, String key, a listener) {
		_packageName = packageName;
		_action = action;
		_key = key;
		_listener = listener;
	}

	public void a(com.igexin.sdk.aidl.c remote) {
		_remote = remote;
	}

	public String a() {
		return _packageName;
	}

	public String b() {
		return _action;
	}

	public a c() {
		return _listener;
	}

	public String e() {
		return _key;
	}
}
