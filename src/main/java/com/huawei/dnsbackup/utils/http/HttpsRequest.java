/*
 * Posts a RequestHost as JSON over HTTPS and returns the response body, or the empty string on any
 * failure. The request goes to the URL's own host, or, when domainName is false, to the server IP
 * stored in SharePreferenceStorage, with the certificate still checked against the original host
 * name. A successful domain-based request refreshes that stored IP by resolving a fixed server
 * host, so IP-based requests rely on an earlier domain-based success. Streams are closed in
 * finally through IoUtils.
 */
package com.huawei.dnsbackup.utils.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.dnsbackup.model.RequestHost;
import com.huawei.dnsbackup.storage.sp.SharePreferenceStorage;
import com.huawei.dnsbackup.utils.CommonUtils;
import com.huawei.dnsbackup.utils.IoUtils;
import com.huawei.dnsbackup.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * http or https request
 *
 */
public class HttpsRequest {
	/**
	 * post request to server
	 * 
	 * @param requestHost    RequestHost
	 * @param url    String request url
	 * @param domainName  whether to request by domain name instead of the stored server ip
	 * @param context Context
	 * @return String
	 */
	public synchronized static String postRequest(RequestHost requestHost, String url, Boolean domainName,Context context) {
		// The method is synchronized on the class, so only one request runs at a time across all
		// callers.
		LogUtil.logDebug("HttpRequest", "start  http");
		if (requestHost == null) {
			return "";
		}

		HttpsURLConnection urlConnection = null;
		DataOutputStream dataOutputStream = null;
		ByteArrayOutputStream outputStream = null;
		InputStream resultStream = null;
		// Empty when any required field is missing, and then an empty body is posted.
		String jsonData = CommonUtils.toJsonString(requestHost);
		byte[] data;
		String rspRusult = "";
		int timeout = 0;

		// get time out
		try {
			// The long is converted through its decimal string; a value outside int range throws
			// NumberFormatException and leaves timeout at 0, which HttpURLConnection treats as no
			// timeout.
			timeout = Integer.parseInt(String.valueOf(requestHost.getTime()));
		} catch (NumberFormatException e2) {
			LogUtil.logError("HttpRequest", "timeout parseInt Exception");
		}

		try {
			URL reqURL = new URL(url);
			if(domainName){
				LogUtil.logError("HttpRequest", "user domainname to request");
				urlConnection = (HttpsURLConnection) reqURL.openConnection();
				DNSSSLSettings.applySsl(urlConnection,context);
			}
			else{
				LogUtil.logError("HttpRequest", "user serverip to request");
				String ip=SharePreferenceStorage.getInstance().getServerIp();
                // Without a stored IP there is no fallback to the domain; the empty result is
                // returned at once.
                if(TextUtils.isEmpty(ip)){
                	Log.e("HttpRequest", "serverIP isEmpty");
                	return rspRusult;
                }
				
				final String host = reqURL.getHost();
				// The host is matched as literal text and only its first occurrence is replaced,
				// which is the authority part, so scheme, port and path stay as they were.
				String reqURL1 = replaceFirstByRegex(reqURL.toString(),
						host, ip);
				URL reqURL2 = new URL(reqURL1);
				urlConnection = (HttpsURLConnection) reqURL2.openConnection();
				DNSSSLSettings.applySsl(urlConnection,context);
				// verify the certificate against the original host name, not the ip
				urlConnection.setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return HttpsURLConnection.getDefaultHostnameVerifier()
								.verify(host, session);
					}
				});

			}

			// Prevent from calling methods if setup failed
			if (urlConnection == null) {
				Log.e("HttpRequest", "urlConnection null!");
				return rspRusult;
			}

			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);

			// set request para
			urlConnection.setRequestProperty("Connection", "keep-alive");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("Content-Type",
					"text/plain;charset=utf-8");
			// The same value serves as connect and read timeout, in milliseconds.
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(timeout);
			// Request method and properties must be set before this point; they cannot be changed
			// once connected.
			urlConnection.connect();

			data = jsonData.getBytes("UTF-8");

			dataOutputStream = new DataOutputStream(
					urlConnection.getOutputStream());
			dataOutputStream.write(data);
			dataOutputStream.flush();

			// Any status other than 200, including other 2xx codes, counts as failure, and then
			// the stored IP is not refreshed.
			if (isErrorResponse(urlConnection)) {
				Log.e("HttpRequest", "getResponse fail!");
				return rspRusult;
			} else {
				// Runs before the body is read, so the stored IP is updated even if reading the
				// response then fails.
				refreshServerIp(domainName);
			}
			resultStream = urlConnection.getInputStream();
			if (resultStream != null) {
				outputStream = new ByteArrayOutputStream();
				int len = 0;
				byte[] buffer = new byte[4096];
				// Reads in 4096-byte chunks until read returns -1 at end of stream, collecting
				// everything in memory.
				while ((len = resultStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}

				rspRusult = outputStream.toString("UTF-8");
			}
			return rspRusult;
		} catch (UnsupportedEncodingException e) {
			LogUtil.logError("HttpRequest", "UnsupportedEncodingException");
			return "";
		} catch (MalformedURLException e) {
			LogUtil.logError("HttpRequest", "MalformedURLException");
			return "";
		} catch (ProtocolException e) {
			LogUtil.logError("HttpRequest", "ProtocolException");
			return "";
		} catch (IOException e) {
			// Connection, timeout and TLS failures arrive here as IOException subclasses and all
			// end as the empty string.
			LogUtil.logError("HttpRequest", "http error:");
			return "";
		} finally {
			// finally also runs after each early return above, closing whichever streams were
			// opened.
			IoUtils.closeDataOutputStream(dataOutputStream, "HttpRequest");
			IoUtils.closeOutputStream(outputStream, "HttpRequest");
			IoUtils.closeInputStream(resultStream, "HttpRequest");
		}
	}

	 private static void refreshServerIp(boolean domainName) {
	        if(domainName){
	            // Resolves a fixed server host, not the request URL's host, so the stored IP
	            // always belongs to that fixed host.
	            String ip =CommonUtils.resolveHostAddress("dnsserver.example");
	            if(!TextUtils.isEmpty(ip)){
	                SharePreferenceStorage.getInstance().setServerIp(ip);
	                SharePreferenceStorage.getInstance().setServerIpTime(System.currentTimeMillis());
	            }
	        }
	    }
	
	/**
	 * whether the response code is not 200
	 * 
	 * @param urlConnection
	 *            HttpsURLConnection
	 * @return true if the response is an error
	 */
	private static boolean isErrorResponse(HttpsURLConnection urlConnection)
			throws IOException {
		// getResponseCode completes the request if it is still pending and may throw IOException,
		// which postRequest catches.
		return urlConnection.getResponseCode() != 200;
	}

	/**
	 * replace regex
	 * 
	 * 
	 * @param buf
	 *            String
	 * @param regex
	 *            String
	 * @param replace
	 *            String
	 * @return String reslut
	 */
	public static String replaceFirstByRegex(String buf, String regex,
			String replace) {
		String ret;
		// Pattern.LITERAL makes dots in a host name match only dots instead of any character.
		Pattern p = Pattern.compile(regex, Pattern.LITERAL);
		Matcher m = p.matcher(buf);
		ret = m.replaceFirst(replace);
		return ret;
	}
}
