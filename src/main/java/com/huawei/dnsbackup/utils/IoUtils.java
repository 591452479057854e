/*
 * Close helpers for the streams HttpsRequest opens: each skips null and logs an IOException
 * instead of throwing, so they can run in a finally block without replacing the value being
 * returned.
 */
package com.huawei.dnsbackup.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IoUtils
 *
 */
public class IoUtils {
    /**
     * close InputStream
     *
     * @param resultStream     InputStream
     * @param method           String
     */
    public static void closeInputStream(InputStream resultStream, String method) {
        // Null is skipped, so callers can pass a stream that was never opened because an earlier
        // step failed.
        try {
            if (resultStream != null) {
                resultStream.close();
            }
        } catch (IOException e) {
        	// The failure is only logged and is not passed to the caller.
        	LogUtil.logError("IoUtils", "closeInputStream IOException");
        }
    }

    /**
     * close OutputStream
     *
     * @param outputStream OutputStream
     * @param method       String
     */
    public static void closeOutputStream(OutputStream outputStream, String method) {
        try {
            if (outputStream != null) {
            	outputStream.close();
            }
        } catch (IOException e) {
        	LogUtil.logError("IoUtils", "closeOutputStream IOException");
        }
    }

    /**
     * close DataOutputStream
     *
     * @param dataOutputStream DataOutputStream
     * @param method           String
     */
    public static void closeDataOutputStream(DataOutputStream dataOutputStream, String method) {
        try {
            if (dataOutputStream != null) {
            	dataOutputStream.close();
            }
        } catch (IOException e) {
        	LogUtil.logError("IoUtils", "closeDataOutputStream IOException");
        }
    }

}
