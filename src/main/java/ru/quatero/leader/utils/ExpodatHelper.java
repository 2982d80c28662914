/*
 * Thin static wrappers that pass a tag and message to android.util.Log at verbose or error level.
 */
package ru.quatero.leader.utils;

import android.util.Log;

/**
 * Logging shared by the app's classes.
 */
public class ExpodatHelper {
    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
