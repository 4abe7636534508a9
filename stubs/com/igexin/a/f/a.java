package com.igexin.a.f;

/**
 * Stand-in for the push SDK's connection listener.
 */
public interface a {

	/**
	 * -1 refuses the connection.
	 */
	int onASNLConnected(String packageName, String action, String key, long id);

	void onASNLNetworkConnected();
}
