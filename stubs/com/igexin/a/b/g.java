package com.igexin.a.b;

/**
 * Stand-in for the push SDK's settings: n tells whether the network is connected.
 */
public class g {

	public static boolean n;
}
