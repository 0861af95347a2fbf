/*
 * Reports connectivity through the platform ConnectivityManager, which is looked up from S.context
 * on every call. The answer is false when there is no active network at all.
 */
package fay.frame.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 
 * @ClassName: NetWorkTools 
 * @Description: 网络状态工具
 */
public class NetWorkTools
{
	/**
	 * True when there is an active network and it is available. Uses the context S was last
	 * initialised with.
	 */
	public static boolean isAvailableNetWork()
	{
		ConnectivityManager cm = (ConnectivityManager) S.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
}
