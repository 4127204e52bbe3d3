/*
 * Wraps android.util.Log with one switch: each method logs only when mLogB is true and the message
 * is non-empty, then passes the message to writToFile.
 */
package rugby.flyer.cocole.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    private static final String LOG_TAG = "LogUtils";

    /**
     * Public and mutable, so any caller can turn all output on or off at runtime; it starts as
     * true.
     */
    public static boolean mLogB = true;

    public static  void i(String msg) {
        if (mLogB && !TextUtils.isEmpty(msg)) {
            Log.i(LOG_TAG, msg);
            writToFile(msg);
        }
    }

    public static  void d(String msg) {
        if (mLogB && !TextUtils.isEmpty(msg)) {
            Log.d(LOG_TAG, msg);
            writToFile(msg);
        }
    }
    /**
     * Unlike the other methods, this one logs under the caller's tag instead of LOG_TAG.
     */
    public static  void d(String tag, String msg) {
        if (mLogB && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
            writToFile(msg);
        }
    }

    public static  void e(String msg) {
        if (mLogB && !TextUtils.isEmpty(msg)) {
            Log.e(LOG_TAG, msg);
            writToFile(msg);
        }
    }

    private static void writToFile(String msg) {
    }

}
