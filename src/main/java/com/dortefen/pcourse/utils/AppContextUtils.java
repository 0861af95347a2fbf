/*
 * Holds process-wide state in plain static fields with getters and setters. This covers the web
 * views and activity, the current video and board beans, the user, class and term course ids, and
 * the last network report time. Any class can read or replace these values; nothing here
 * synchronizes access or clears them.
 */
package com.dortefen.pcourse.utils;

import android.app.Activity;
import android.webkit.WebView;

import com.dortefen.pcourse.board.bean.BoardBean;
import com.dortefen.pcourse.video.bean.VideoBean;

import org.apache.cordova.CordovaWebView;

/**
 * 
 * Title: AppContextUtils.java Description:  App缓存工具类
 * 
 */
public class AppContextUtils {

	/**
	 * Null until setAppViewContext is called, so callers must handle null before that.
	 */
	private static CordovaWebView appViewContext = null;
	private static Activity appActivity = null;
	/**
	 * Milliseconds of the last connectivity report sent to the page. ConnectionChangeReceiver
	 * treats 0 as "nothing reported yet" and does not throttle.
	 */
	private static long lastTime = 0;
	private static WebView actwebview = null;

	public static VideoBean videoBean;
	public static VideoBean videoSonBean;
	
	public static BoardBean boardBean;
    
    /** 用户id */
	public static String user_id;
    /** 班级id */
	public static String class_id;
    /** 学期课程id */
	public static String termcourse_id;  
   
	public static CordovaWebView getAppViewContext() {
		return appViewContext;
	}

	public static void setAppViewContext(CordovaWebView appViewContext) {
		AppContextUtils.appViewContext = appViewContext;
	}

	public static Activity getAppActivity() {
		return appActivity;
	}

	public static void setAppActivity(Activity appActivity) {
		AppContextUtils.appActivity = appActivity;
	}

	public static long getLastTime() {
		return lastTime;
	}

	/**
	 * Set only when a report actually goes out, so suppressed broadcasts don't extend the
	 * five-second window.
	 */
	public static void setLastTime(long lastTime) {
		AppContextUtils.lastTime = lastTime;
	}

	public static String getTermcourse_id() {
		return termcourse_id;
	}

	public static void setTermcourse_id(String termcourse_id) {
		AppContextUtils.termcourse_id = termcourse_id;
	}

	public static String getClass_id() {
		return class_id;
	}

	public static void setClass_id(String class_id) {
		AppContextUtils.class_id = class_id;
	}

	public static String getUser_id() {
		return user_id;
	}

	public static void setUser_id(String user_id) {
		AppContextUtils.user_id = user_id;
	}

	public static WebView getActwebview() {
		return actwebview;
	}

	public static void setActwebview(WebView actwebview) {
		AppContextUtils.actwebview = actwebview;
	}
}
