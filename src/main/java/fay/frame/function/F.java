package fay.frame.function;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

public abstract class  F extends Application{

	public static Context context = null;
	public static ArrayList<Activity> activityList;
	public static ArrayList<String> tableList;
	private static boolean ifInit = false;
	
	/**
	 * The context is replaced on every call. activityList is created only once, until exit clears
	 * ifInit.
	 */
	public static void init(Context _context) {
		context = _context;
		if(!ifInit)
		{
			ifInit = true;
			activityList = new ArrayList<Activity>();
		}
	}
	
	public static void exit()
	{
		// The next init after exit builds a new empty list. Each finished activity leaves the list
		// when it is destroyed.
		ifInit = false;
		for (int i = 0; i < activityList.size(); i++) {
			activityList.get(i).finish();
		}
	}
	
}
