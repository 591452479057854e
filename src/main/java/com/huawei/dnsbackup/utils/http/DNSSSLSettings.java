package com.huawei.dnsbackup.utils.http;

import android.content.Context;

import com.huawei.dnsbackup.utils.LogUtil;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;

import javax.net.ssl.HttpsURLConnection;

/**
 * ssl settings for https connections
 *
 */
public class DNSSSLSettings {
   
	/**
	 * apply the secure ssl socket factory and hostname verifier to the connection
	 *
	 * @param conn    HttpsURLConnection
	 * @param context Context
	 */
	public static void applySsl(HttpsURLConnection conn, Context context) {
        // With a null context nothing is applied and the connection keeps its default SSL
        // settings.
        if (context == null) {
            return;
        }
        // Any failure while building the factory is logged and swallowed, so the connection
        // proceeds with defaults.
        try {
            conn.setSSLSocketFactory(SecureSSLSocketFactory.a(context.getApplicationContext()));
            conn.setHostnameVerifier(SecureSSLSocketFactory.a_3);
        } catch (Exception e) {
        	LogUtil.logError("FastSDKSSLSettings", "init https ssl socket failed.");
        }
    }
}
