/*
 * Builds a TLSv1.2 socket factory and wraps it in an SSLParams holder for HTTPS clients.
 * getSslSocketFactory creates and initializes the context, then stores its factory in a new
 * holder. If either checked exception is thrown, it logs a warning and returns null, so callers
 * must check for null.
 */
package com.huawei.hiaction.httpclient.http;

import com.huawei.inputmethod.intelligent.util.Logger;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpsUtils {
    private static final String TAG = "HttpsUtils";
    private HttpsUtils() {

    }
    /**
     * 安全协议方式
     */
    public static SSLParams getSslSocketFactory() {
        try {
            HttpsUtils.SSLParams sslParams = new SSLParams();
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            // Passing null key managers, trust managers and random source makes the context use
            // the platform's default for each.
            sslContext.init(null, null, null);
            sslParams.setSSLSocketFactory(sslContext.getSocketFactory());
            return sslParams;
        } catch (NoSuchAlgorithmException e) {
            Logger.logWarn(TAG, "getSslSocketFactory(), NoSuchAlgorithmException");
        } catch (KeyManagementException e) {
            Logger.logWarn(TAG, "getSslSocketFactory(), KeyManagementException");
        }
        return null;
    }

    public static class SSLParams {
        private SSLSocketFactory mSSLSocketFactory;

        public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
            mSSLSocketFactory = sslSocketFactory;
        }

        public SSLSocketFactory getSSLSocketFactory() {
            return mSSLSocketFactory;
        }
    }
}
