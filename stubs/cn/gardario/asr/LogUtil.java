/*
 * Small stand-in for the speech vendor's SDK part: the SDK's log helper, writing to logcat under
 * one tag.
 */
package cn.gardario.asr;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "gardario";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
