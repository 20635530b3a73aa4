/*
 * Holds a Double value paired with an int index; defaults are 0.0 and -1.
 */
package com.garvoto.util;

public class MyPair {
	public Double d;
	public int ptr;
	public MyPair(Double x, int y)
	{
		d=x;
		ptr=y;
	}
	public MyPair(){
		d=0.0;
		ptr=-1;
	}
}
