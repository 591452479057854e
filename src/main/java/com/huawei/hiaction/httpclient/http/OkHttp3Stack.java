/*
 * Sends HttpRequest objects through OkHttp synchronously and turns the replies into HttpResponse
 * objects. The constructor builds one base client that offers HTTP/2 and HTTP/1.1 and, when an
 * application context exists, a custom TLS socket factory. Each call then derives its own client
 * from that base with 10-second timeouts, optionally with retry disabled, and optionally with a
 * resolver fed by a one-off backup DNS query. performRequest builds the OkHttp Request (method,
 * body, headers), derives the client and executes the call. performRequestInner copies the headers
 * into a case-insensitive map and either passes the body to request.handleResponse or wraps the
 * status and body text into an error response.
 */
package com.huawei.hiaction.httpclient.http;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.dnsbackup.model.Address;
import com.huawei.dnsbackup.model.DNSQueryResult;
import com.huawei.dnsbackup.model.RequestHost;
import com.huawei.dnsbackup.openapi.DNSOpenPort;
import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import lombok.SneakyThrows;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

/**
 * OkHttp3 implementation
 *
 */
public class OkHttp3Stack implements IHttpStack {
    private static final String TAG = "OkHttp3Stack";

    /**
     * Handed to RequestHost.setTime for the synchronous backup DNS query in getBackupDns.
     */
    private static final int DNS_REQUEST_TIMEOUT = 3000;

    /**
     * Built once in init and never called directly: each request derives a client from it with
     * newBuilder, which shares its connection pool and keeps its protocol and TLS settings.
     */
    private OkHttpClient mClient;

    public OkHttp3Stack() {
        init();
    }

    /**
     * Returns null when any argument is null or when backup DNS yields no addresses, and
     * performRequest treats that null as failure. Everything set here applies only to the one
     * derived client.
     */
    private static OkHttpClient createOkHttpClient(OkHttpClient okHttpClient,
                                                   HttpRequest<?> request, Request okHttpRequest,
                                                   boolean retryOnConnectionFailure, boolean useBackupDns) {
        if (request == null || okHttpClient == null || okHttpRequest == null) {
            Logger.logError(TAG, "createOkHttpClient args is null");
            return null;
        }
        boolean isHttps = okHttpRequest.isHttps();
        Logger.logDebug(TAG, String.format(Locale.ROOT, "createOkHttpClient - id: %s, "
                + "ignoreCert: false, isHttps: %b", request.getId(), isHttps));
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(10000L, TimeUnit.MILLISECONDS);
        // Retry is only ever switched off here; when the flag is true, the base client's setting
        // stays in force.
        if (!retryOnConnectionFailure) {
            builder.retryOnConnectionFailure(false);
            Logger.logDebug(TAG, "create createOkHttpClient builder.setRetryOnConnectionFailure(false);");
        }

        if (useBackupDns) {
            Logger.logInfo(TAG, String.format(Locale.ROOT, "createOkHttpClient - id: %s, use backup dns.", request.getId()));
            // The backup lookup runs once, before the call, and the resolver below reuses its
            // result. The resolver ignores the hostname it is asked for and resolves each stored
            // address string. With two stored entries, it returns both results in stored order.
            final List<Address> addresses = getBackupDns(okHttpRequest);
            // Covers both a null result and an empty list of A records from getBackupDns.
            if (Tools.isEmptyList(addresses)) {
                Logger.logInfo(TAG, String.format(Locale.ROOT, "createOkHttpClient - id: %s, get backup dns failed.", request.getId()));
                return null;
            }
            builder.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    List<InetAddress> addressList = new ArrayList<>(10);
                    for (Address bak : addresses) {
                        addressList.addAll(Arrays.asList(InetAddress.getAllByName(bak.getAddress())));
                    }

                    return addressList;
                }
            });
        }
        return builder.build();
    }

    /**
     * Returns null for a null request or URL, a null query result, a nonzero ret or an empty
     * address list. Otherwise it returns the A-type entries, and that list may itself be empty.
     */
    private static List<Address> getBackupDns(Request okHttpRequest) {
        if (okHttpRequest == null) {
            return null;
        }
        HttpUrl url = okHttpRequest.url();
        if (url == null) {
            return null;
        }

        RequestHost queryParam = new RequestHost();
        queryParam.setDomainName(url.host());
        queryParam.setTime(DNS_REQUEST_TIMEOUT);
        // Blocks the calling thread until the DNS service answers, using the application instance
        // as context.
        DNSQueryResult dnsQueryResult = DNSOpenPort.querySync(ChocolateApp.getInstance(), queryParam);
        if (dnsQueryResult == null) {
            Logger.logInfo(TAG, "getBackupDns dnsQueryResult is null.");
            return null;
        }
        Logger.logDebug(TAG, "getBackupDns dnsQueryResult = " + dnsQueryResult);
        long ret = dnsQueryResult.getRet();
        // Only a ret of 0 counts as success; any other code abandons the backup path.
        if (0L != ret) {
            Logger.logInfo(TAG, "getBackupDns dnsQueryResult ret : " + ret);
            return null;
        }

        List<Address> addresses = dnsQueryResult.getAddressList();
        if (Tools.isEmptyList(addresses)) {
            return null;
        }
        List<Address> ipv4Addresses = new ArrayList<>(10);
        for (Address bak : addresses) {
            if (bak == null) {
                continue;
            }
            // Keeps only DNS A-type (IPv4) records, and skips null entries and every other record
            // type.
            if (TextUtils.equals(bak.getType(), "A")) {
                ipv4Addresses.add(bak);
            }
        }
        return ipv4Addresses;
    }

    /**
     * headers must not be null because it is iterated without a check; performRequest rejects null
     * before calling. A method value not listed in the switch throws IllegalArgumentException.
     */
    private static Request createOkHttpRequest(HttpRequest<?> request, Map<String, String> headers) {
        if (request == null) {
            Logger.logError(TAG, "createOkHttpRequest request is null");
            return null;
        }
        Logger.logDebug(TAG, "createHttpRequest - id: " + request.getId());

        Request.Builder builder = new Request.Builder();
        // OkHttp's Request.Builder.url throws IllegalArgumentException when the string is not a
        // valid http or https URL.
        builder.url(request.getUrl());
        switch (request.getHttpMethod()) {
            case GET:
                builder.get();
                break;
            case POST:
                // Only POST, PUT and PATCH get a body; GET, HEAD and DELETE are built without one.
                builder.post(createRequestBody(request));
                break;
            case PUT:
                builder.put(createRequestBody(request));
                break;
            case PATCH:
                builder.patch(createRequestBody(request));
                break;
            case HEAD:
                builder.head();
                break;
            case DELETE:
                builder.delete();
                break;
            default:
                throw new IllegalArgumentException("unknown http method -"
                        + request.getHttpMethod());
        }
        // builder.header replaces any earlier value with the same name, so each name is sent once.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * With no data, the body declares type "content/unknown" and length 0. Otherwise it parses the
     * request's content type and reports the array length, which OkHttp sends as Content-Length.
     */
    private static RequestBody createRequestBody(final HttpRequest<?> request) {
        if (request == null) {
            Logger.logError(TAG, "createRequestBody request is null");
            return null;
        }
        Logger.logDebug(TAG, "createRequestBody - id: " + request.getId());
        final String contentType = request.getContentType();
        final byte[] requestData  = request.getRequestBody();

        return new RequestBody() {
            @Override
            public MediaType contentType() {
                if(requestData == null) {
                    return MediaType.parse("content/unknown");
                } else {
                    return MediaType.parse(contentType);
                }
            }

            @Override
            public long contentLength() {
                return requestData != null ? requestData.length : 0;
            }

            @Override
            public void writeTo(BufferedSink bs) throws IOException {
                if (bs == null) {
                    Logger.logInfo(TAG, "writeTo bs is null.");
                    return;
                }
                if (requestData == null) {
                    // Writes an empty array, so no bytes go out, matching the length of 0 reported
                    // above.
                    bs.write(new byte[0]);
                    return;
                }

                // The data is flushed before the stream is closed. A failure on close is only
                // logged, while a failure in write or flush propagates to OkHttp.
                BufferedOutputStream output = new BufferedOutputStream(bs.outputStream());
                try {
                    output.write(requestData);
                    output.flush();
                } finally {
                    try {
                        output.close();
                    } catch (IOException e) {
                        Logger.logError(TAG, "[writeTo] IOException");
                    }
                }
            }
        };
    }

    @SneakyThrows
    public Response execute(Request request, OkHttpClient client) {
        if (request == null) {
            return null;
        }
        return client.newCall(request).execute();
    }

    private void init() {
        // OkHttp requires HTTP_1_1 in this list; the order gives HTTP/2 first preference when
        // negotiating.
        List<Protocol> protocolList = Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1));

        OkHttpClient.Builder builder = new OkHttpClient.Builder().protocols(protocolList);

        Context appContext = Http.getApplicationContext();
        // Without a context, the client keeps OkHttp's default TLS setup. If building the factory
        // throws, the error is logged and the client is still built with the default setup.
        if (null != appContext) {
            try {
                SSLSocketFactory sc = SecureSSLSocketFactory.a(appContext);
                builder.sslSocketFactory(sc, new SecureX509TrustManager(appContext));
                Logger.logInfo(TAG, "okClient add cert");
            } catch (IOException | NoSuchAlgorithmException | CertificateException
                    | IllegalAccessException | KeyStoreException | KeyManagementException e) {
                Logger.logError(TAG, "init Exception.");
                Logger.logDebug(TAG, "init Exception : " + e.getMessage());
            }
        } else {
            Logger.logInfo(TAG, "okClient not add cert");
        }

        // Set whether or not the socket factory above was installed.
        builder.hostnameVerifier(SecureSSLSocketFactory.b);
        mClient = builder.build();
    }

    /**
     * Logs one "key=value" line per value, so a header with three values appears on three lines.
     * Entries whose value list is null are skipped.
     */
    private void logRspHeader(final Map<String, List<String>> header) {
        if (header == null) {
            Logger.logError(TAG, "rsp Header is null");
            return;
        }
        final StringBuilder rspHeader = new StringBuilder(16);
        for (Map.Entry<String, List<String>> entryHeader : header.entrySet()) {
            final String key = entryHeader.getKey();
            final List<String> values = entryHeader.getValue();
            if (values == null) {
                continue;
            }
            for (String value : values) {
                rspHeader.append(key);
                rspHeader.append('=');
                rspHeader.append(value);
                rspHeader.append(System.lineSeparator());
            }
        }
        Logger.logDebug(TAG, String.format(Locale.ROOT, "[rsp Header] = %s", rspHeader.toString()));
    }

    @Override
    public <T> HttpResponse<T> performRequest(HttpRequest<T> request, Map<String, String> additionalHeaders) {
        return performRequest(request, additionalHeaders, true, false);
    }

    @Override
    public <T> HttpResponse<T> performRequest(HttpRequest<T> request, Map<String, String> additionalHeaders, boolean retryOnConnectionFailure, boolean useBackupDns) {
        // additionalHeaders is rejected here because createOkHttpRequest iterates it without a
        // null check.
        if (request == null || additionalHeaders == null) {
            Logger.logError(TAG, "performRequest request or additionalHeaders is null");
            return null;
        }
        Logger.logDebug(TAG, "performRequest req: " + request.info() + ", headers: " + additionalHeaders);
        Request okHttpRequest = createOkHttpRequest(request, additionalHeaders);
        OkHttpClient okHttpClient = createOkHttpClient(mClient, request, okHttpRequest, retryOnConnectionFailure, useBackupDns);
        if (okHttpClient == null) {
            return null;
        }

        Logger.logInfo(TAG, String.format(Locale.ROOT, "performRequest - id: %s begin %s request @%d",
                request.getId(), request.getHttpMethod().name(), System.currentTimeMillis()));
        // Network and I/O exceptions are not caught here and reach the caller of performRequest.
        Response response = execute(okHttpRequest, okHttpClient);
        if (response == null) {
            Logger.logError(TAG, "execute response is null !");
            return null;
        }
        Logger.logInfo(TAG, String.format(Locale.ROOT, "performRequest - id: %s end %s request @%d end with protocol : %s",
                request.getId(), request.getHttpMethod().name(), System.currentTimeMillis(), null == response.protocol() ? "" : response.protocol().toString()));
        return performRequestInner(request, response);
    }

    @SneakyThrows
    private <T> HttpResponse<T> performRequestInner(HttpRequest<T> request, Response response) {
        HttpResponse<T> httpResponse;
        Headers headers = response.headers();

        Map<String, List<String>> headerMap = null;
        if (headers != null) {
            // header names are case-insensitive: "Content-Length" finds a "content-length" header too
            headerMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String headerName : headers.names()) {
                headerMap.put(headerName, headers.values(headerName));
            }
        }
        logRspHeader(headerMap);
        int code = response.code();
        ResponseBody body = response.body();
        // OkHttp's isSuccessful is true for codes 200 through 299; any other code takes the error
        // branch.
        if (response.isSuccessful()) {
            Logger.logDebug(TAG, String.format(Locale.ROOT, "performRequest - id: %s begin handleResponse",
                    request.getId()));
            T result;
            try {
                result = request.handleResponse(body);
            } catch (IOException e) {
                // Closes the response before rethrowing, because the normal close further down is
                // skipped on this path.
                response.close();
                throw e;
            }
            Logger.logDebug(TAG, String.format(Locale.ROOT, "performRequest - id: %s end handleResponse",
                    request.getId()));
            httpResponse = new HttpResponse<>(request, result,
                    body == null ? 0 : body.contentLength(), code);
            Logger.logDebug(TAG, String.format(Locale.ROOT, "id: %s, code: %s, succ: true",
                    request.getId(), code));
        } else {
            httpResponse = HttpResponse.constructErrorResponse(request, code,
                    new HttpRequestError(response.code(), body == null ? "" : body.string()));
            Logger.logWarn(TAG, String.format(Locale.ROOT, "id: %s, code: %s, isSuccessful: false",
                    request.getId(), code));
            Logger.logDebug(TAG, String.format(Locale.ROOT, "error:%s", httpResponse.getError()));
        }

        // Set on both branches. The map is null only when OkHttp returned no Headers object.
        httpResponse.setHeaders(headerMap);
        // When the request does not ask for closing, the response stays open, and releasing it is
        // left to whoever holds the body.
        if (request.isCloseResponse()) {
            response.close();
        }
        return httpResponse;
    }
}
