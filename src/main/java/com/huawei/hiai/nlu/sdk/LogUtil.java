/*
 * Writes SDK log lines under one fixed logcat tag, gated by static level flags set once in the
 * static initializer: info, debug and trace off, warn and error on. Every message goes through
 * sanitize, which percent-encodes percent, dollar, CR and LF characters and cuts off JSONException
 * text. logErrorWithThrowable prints a stack trace only for throwables that are neither JSON
 * errors nor one of the types isExpectedException lists.
 */
package com.huawei.hiai.nlu.sdk;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import org.json.JSONException;

public abstract class LogUtil {
    private static boolean infoEnabled = false;
    private static boolean debugEnabled = false;
    private static boolean traceEnabled = false;
    private static boolean warnEnabled = true;
    private static boolean errorEnabled = true;

    public LogUtil() {
    }

    private static void initFlags() {
        infoEnabled = false;
        debugEnabled = false;
        traceEnabled = false;
        warnEnabled = true;
        errorEnabled = true;
    }

    static {
        initFlags();
    }

    public static void logError(String tag, String msg) {
        if (errorEnabled) {
            Log.e("NLUSDK", sanitize(tag + ": " + msg));
        }

    }

    public static void logInfo(String tag, String msg) {
        if (infoEnabled) {
            Log.i("NLUSDK", sanitize(tag + ": " + msg));
        }

    }

    public static void logWarn(String tag, String msg) {
        if (warnEnabled) {
            Log.w("NLUSDK", sanitize(tag + ": " + msg));
        }

    }

    private static void logDebugChunked(String tag, String debugMessage) {
        // Splits the message into 2000-character pieces, each sanitized and logged separately;
        // 4500 characters give pieces of 2000, 2000 and 500, and an empty message logs nothing.
        for(int i = 0; i < debugMessage.length(); i += 2000) {
            Log.d(tag, sanitize(debugMessage.length() <= i + 2000 ? debugMessage.substring(i) : debugMessage.substring(i, i + 2000)));
        }

    }

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            logDebugChunked("NLUSDK", tag + ": " + msg);
        }

    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable t) {
        if (errorEnabled) {
            String tagMessage = tag + ": " + msg;
            // A JSON error logs only the message and a fixed suffix. An expected type gets its
            // class name, printed as "class x.Y", appended with no separator. Any other throwable
            // goes to Log.e with its stack trace. A null one appends the text "null".
            if (t != null && JSONException.class.isAssignableFrom(t.getClass())) {
                Log.e("NLUSDK", sanitize(tagMessage) + " from JSONException!");
            } else if (t != null && isExpectedException(t)) {
                Log.e("NLUSDK", sanitize(tagMessage) + String.valueOf(t.getClass()));
            } else if (t != null) {
                Log.e("NLUSDK", sanitize(tagMessage), t);
            } else {
                Log.e("NLUSDK", sanitize(tagMessage) + "null");
            }
        }

    }

    private static String sanitize(String message) {
        if (message.indexOf(37) >= 0) {
            // The percent sign is encoded first; doing it later would re-encode the "%" in the
            // "%24", "%0D" and "%0A" that the following steps insert.
            message = message.replace("%", "%25");
        }

        if (message.indexOf(36) >= 0) {
            message = message.replace("$", "%24");
        }

        if (message.indexOf(13) >= 0) {
            message = message.replace("\r", "%0D");
        }

        if (message.indexOf(10) >= 0) {
            message = message.replace("\n", "%0A");
        }

        // Everything from the first "org.json.JSONException" onward is replaced by a fixed suffix,
        // so text after it never reaches the log.
        int jsonexceptionStrPos = message.indexOf("org.json.JSONException");
        if (jsonexceptionStrPos != -1) {
            message = message.substring(0, jsonexceptionStrPos) + " from JSONException!";
        }

        return message;
    }

    /**
     * True for file, jar and missing-resource errors, NotOwnerException (matched by class name),
     * ConcurrentModificationException, BindException, OutOfMemoryError and StackOverflowError; the
     * isAssignableFrom checks also match their subclasses.
     */
    private static boolean isExpectedException(Throwable t) {
        boolean isFileNotFound = FileNotFoundException.class.isAssignableFrom(t.getClass());
        boolean isJarException = JarException.class.isAssignableFrom(t.getClass());
        boolean isFileNotFoundLike = isFileNotFound || isJarException;
        boolean isResourceNotFound = MissingResourceException.class.isAssignableFrom(t.getClass());
        boolean isNotFoundLike = isFileNotFoundLike || isResourceNotFound;
        boolean isPermissionProblem = "java.security.acl.NotOwnerException".equals(t.getClass().getName());
        boolean isWarning = isNotFoundLike || isPermissionProblem;
        boolean isNetTransition = ConcurrentModificationException.class.isAssignableFrom(t.getClass());
        boolean isPortProblem = BindException.class.isAssignableFrom(t.getClass());
        boolean isRetiredProblem = isNetTransition || isPortProblem;
        isWarning = isWarning || isRetiredProblem;
        boolean isAdvError = OutOfMemoryError.class.isAssignableFrom(t.getClass());
        isWarning = isWarning || isAdvError;
        isAdvError = StackOverflowError.class.isAssignableFrom(t.getClass());
        return isWarning || isAdvError;
    }
}
