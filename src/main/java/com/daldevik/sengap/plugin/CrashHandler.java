/*
 * Installs one shared handler for exceptions that no thread catches. init records the handler that
 * was in place and takes over. uncaughtException logs the thread name and stack trace, then passes
 * the same thread and exception on to that earlier handler.
 */
package com.daldevik.sengap.plugin;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常处理：记录未捕获的异常，再交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Stores the context and becomes the default handler. The handler in place before is kept
	 * (unless it is this one, from an earlier init) and gets every exception after it is logged.
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping itself on a repeated init keeps the earlier handler; otherwise
		// uncaughtException would call itself without end.
		if (previous != this) {
			mDefaultHandler = previous;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in thread " + thread.getName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
