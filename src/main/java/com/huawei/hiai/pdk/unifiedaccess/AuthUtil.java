package com.huawei.hiai.pdk.unifiedaccess;

import android.content.Context;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * http util for unified access
 */
public class AuthUtil {
    /**
     * singleton instance
     */
    private static volatile AuthUtil instance;

    private static final String LOG_TAG = AuthUtil.class.getSimpleName();

    /**
     * okhttp3.OkHttpClient
     */
    private static OkHttpClient httpClient;

    /**
     * If any security setup step throws, the exception is only logged and httpClient stays null.
     * A post then fails with an IOException, and the next getInstance call retries the setup.
     */
    private AuthUtil(final Context context) {
        SecureSSLSocketFactory sslSocketFactory = null;
        try {
            sslSocketFactory = SecureSSLSocketFactory.a(context);
            SecureX509TrustManager trustManager = new SecureX509TrustManager(context);
            // Connection timeout is 500 ms, and reads and writes have 2 s each. The pool keeps up
            // to 5 idle connections for 5 seconds.
            httpClient = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory, trustManager)
                .hostnameVerifier(SecureSSLSocketFactory.b)
                .connectTimeout(500, TimeUnit.MILLISECONDS)
                .readTimeout(2 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(2 * 1000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .connectionPool(new ConnectionPool(5, 5, TimeUnit.SECONDS))
                .build();
        } catch (IOException e) {
            HiAILog.error(LOG_TAG, "IOException!");
        } catch (NoSuchAlgorithmException e) {
            HiAILog.error(LOG_TAG, "NoSuchAlgorithmException!");
        } catch (CertificateException e) {
            HiAILog.error(LOG_TAG, "CertificateException!");
        } catch (KeyStoreException e) {
            HiAILog.error(LOG_TAG, "KeyStoreException!");
        } catch (IllegalAccessException e) {
            HiAILog.error(LOG_TAG, "IllegalAccessException!");
        } catch (KeyManagementException e) {
            HiAILog.error(LOG_TAG, "KeyManagementException!");
        }
    }

    /**
     * post json as a multipart form part
     *
     * @param url
     * @param json
     * @param headers
     * @param logMessage
     * @return okhttp3.response
     * @throws IOException request failed
     */
    public Response postJson(String url, String json, Map<String, String> headers, String logMessage)
        throws IOException {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json);
        HiAILog.debug(LOG_TAG, logMessage);
        // The boundary "hivoice-boundary" matches the one advertised in the AccessHeader and
        // AuthHeader content-type values.
        MultipartBody.Builder multiParts = new MultipartBody.Builder("hivoice-boundary").setType(MultipartBody.FORM);
        multiParts.addPart(Headers.of("Content-Disposition", "form-data; name=\"json\""), body);
        return this.post(url, multiParts.build(), headers);
    }

    /**
     * post
     *
     * @param url
     * @param requestBody
     * @param headers
     * @return response response
     * @throws IOException request failed
     */
    public Response post(String url, RequestBody requestBody, Map<String, String> headers) throws IOException {
        HiAILog.info(LOG_TAG, "post body");
        Request.Builder builder = new Request.Builder().url(url);
        // A header whose name or value OkHttp rejects, including null, is logged and dropped, and
        // the request is still sent.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            try {
                builder.addHeader(entry.getKey(), entry.getValue());
            } catch (IllegalArgumentException e) {
                HiAILog.error(LOG_TAG, "post IllegalArgumentException occurs");
            }
        }
        Request request = builder.post(requestBody).build();
        if (httpClient == null) {
            throw new IOException("http client not initialized");
        }
        // This call is blocking. The caller owns the Response and must close it.
        Response response = httpClient.newCall(request).execute();
        HiAILog.debug(LOG_TAG, "POST complete, return value");
        return response;
    }

    /**
     * getInstance
     *
     * @param context
     * @return auth util instance
     */
    public static AuthUtil getInstance(final Context context) {
        // This is double-checked locking on a volatile field. The context from the first successful
        // call configures the client for good, and later contexts are ignored.
        if (instance == null || httpClient == null) {
            synchronized (AuthUtil.class) {
                if (instance == null || httpClient == null) {
                    instance = new AuthUtil(context);
                }

            }
        }

        return instance;
    }
}
