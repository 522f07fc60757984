/*
 * Writes info-level log lines under a default tag when switched on: log() prints only after
 * setDebug(true), while debugLog() and debugThrowable() print only when verbose is set, which
 * starts false and has no setter in this class.
 */
package cc.brinevia.uaid.core;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    private static boolean debug = false;
    private static boolean verbose = false;
    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
    public static void debugLog(String msg) {
        printDebug("", msg, null);
    }
    private static void printDebug(String tag, String msg, Throwable throwable) {
        String logtag = tag;
        // An empty tag, which every public caller passes, falls back to the default tag.
        if(TextUtils.isEmpty(logtag)) {
            logtag = "WEBDID_DEBUG";
        }
        if (verbose) {
            Log.i(logtag, msg, throwable);
        }
    }

    public static void log(String msg) {
        printLog("", msg, null);
    }
    private static void printLog(String tag, String msg, Throwable throwable) {
        String logtag = tag;
        if(TextUtils.isEmpty(logtag)) {
            logtag = "WEBDID";
        }
        if (debug) {
            Log.i(logtag, msg, throwable);
        }
    }

    public static void debugThrowable(Throwable t) {
        printDebug("", "", t);
    }
}
