/*
 * Holds one broadcast receiver reference, null until something assigns it.
 */
package fay.frame.service;

import android.content.BroadcastReceiver;

/** 
 * @description 网络状态 管理 
 */

public class ConnectionHolder
{
	private BroadcastReceiver connectionReceiver = null;
}
