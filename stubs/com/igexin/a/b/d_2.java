package com.igexin.a.b;

/**
 * Stand-in for the push SDK's owner states.
 */
public enum d_2 {
	active, inactive
}
