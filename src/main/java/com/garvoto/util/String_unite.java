/*
 * Joins an array of strings into one string, with a separator between neighbours.
 */
package com.garvoto.util;

public class String_unite {
	public static String unite(String[] sub,char c)
	{
		if(sub.length==0)
			return "";
		String tmp="";
		for(int i=0;i<sub.length;i++)
		{
			tmp+=sub[i];
			tmp+=c;
		}
		// Cuts off the separator appended after the last element; {"a","b"} with ',' gives "a,b,",
		// which becomes "a,b".
		return tmp.substring(0, tmp.length()-1);
	}
	public static String unite(String[] sub,String c)
	{
		if(sub.length==0)
			return "";
		String tmp="";
		for(int i=0;i<sub.length;i++)
		{
			tmp+=sub[i];
			tmp+=c;
		}
		return tmp.substring(0, tmp.length()-c.length());
	}
}
