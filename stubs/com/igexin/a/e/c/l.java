package com.igexin.a.e.c;

/**
 * Stand-in for the push SDK's report item: a holds its numeric id.
 */
public class l {

	public long a;
}
