/*
 * Builds a delimited string from a fixed header, an added value, an account and a password,
 * encrypts it with StringUtils.encrypt and places it on the clipboard. It also posts form maps to
 * two login endpoints on IM_SERVER using GBK encoding.
 */
package com.dortefen.pcourse;

import android.content.ClipboardManager;
import android.content.Context;

import com.tools.HttpConection;
import com.tools.StringUtils;

import java.util.Map;

public class ToolCallEE {
	/**
	 * Marker written on both sides of the '@'-separated fields in the clipboard payload.
	 */
	public static String SplitText= "%clientKey%";
	public static String Shead= "EEIMAndroid";
	/** The IM server; the setting im.server points it elsewhere, such as the stand-in. */
	static String IM_SERVER = System.getProperty("im.server", "http://im.service.example:8221");
	
	public static void setClipBoard(Context ct,String addString ,String account,String password ){
		ClipboardManager clipboard = (ClipboardManager) ct.getSystemService(Context.CLIPBOARD_SERVICE);
		// Keeps writing "" until the clipboard reports no text, so the new payload is not written
		// while old text remains.
		while(clipboard.hasText()){
			clipboard.setText("");
		}
		// With addString "x", account "a" and password "p", this builds
		// "EEIMAndroid:%clientKey%x@a@p@%clientKey%" before encryption.
		String aStr = Shead + ":" + SplitText + addString+"@"+account+"@"+password+"@"+SplitText;
		aStr = StringUtils.encrypt(aStr);
		clipboard.setText(aStr);
	}
	//单点登录请求
	public static String getServiceXml(Map<String,String> mapData) {
		HttpConection httpc = new HttpConection();
		// The path ends in "?", and doPost sends the map's entries encoded as GBK.
		String ServerPath = IM_SERVER + "/FocuIMManage/httpservices/sso-login.action?";
		return httpc.doPost(ServerPath, mapData, "GBK");
	}

	//请求key
	public static String getKeyXml(Map<String,String> mapKey){
		HttpConection httpc = new HttpConection();
		String ServerPath = IM_SERVER + "/FocuIMManage/httpservices/sso-getServiceTicket.action?";
		// 求key 
		return httpc.doPost(ServerPath, mapKey, "GBK");
	}
}
