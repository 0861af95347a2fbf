/*
 * Writes messages to the Android log at info level under the tag "my"; null arguments print as
 * "null", and arrays print one "arrayN: item" line each.
 */
package fay.frame.debug;

import android.util.Log;

public class Debug {
	
	public static void out(String msg)
	{
		if(msg==null) msg = "null";
		Log.i("my",msg);
	}
	
	public static void out(int msg)
	{
		Log.i("my",String.valueOf(msg));
	}
	
	public static void out(Object msg)
	{
		if(msg==null) msg = "null";
		Log.i("my",msg.toString());
	}
	
	public static void out(String[] msg)
	{
		int i = 0;
		for (String item : msg) {
			Log.i("my","array" + i + ": "+item);
			i++;
		}
	}
	
	public static void out(Object objectClass,Object msg)
	{
		out(objectClass.getClass().getName()+"====>"+msg.toString());
	}
}
