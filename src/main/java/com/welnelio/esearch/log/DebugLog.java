/*
 * Gates Android logging on one static flag: InitLogMode sets it from the app's debuggable bit, and
 * d, i and e forward to Log only while it is true.
 */
package com.welnelio.esearch.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class DebugLog {
    /**
     * Stays false until InitLogMode runs, so nothing is logged before then.
     */
    private static boolean DebugLogFlag = false;

    public static void InitLogMode(Context context) {
        InitLogMode(context.getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    public static void InitLogMode(int flags) {
        if (flags > 0) // debugable
        {
            DebugLogFlag = true;
        } else {
            DebugLogFlag = false;
        }
    }

    public static int d(String tag, String msg) {
        if (DebugLogFlag) {
            return Log.d(tag, msg);
        }
        // -1 marks a suppressed call; otherwise Log's own result is returned.
        return -1;
    }

    public static int i(String tag, String msg) {
        if (DebugLogFlag) {
            return Log.i(tag, msg);
        }
        return -1;
    }

    public static int e(String tag, String msg) {
        if (DebugLogFlag) {
            return Log.e(tag, msg);
        }
        return -1;
    }
}
