/*
 * Splits a multipart HTTP response into parts and routes each part by its content type. JSON parts
 * are parsed for an error code and reported through IAccessCallback, and mp3 audio parts are
 * handed to the callback as a stream. parseResponse takes the boundary from the response's
 * content-type header, skips the preamble and calls handlePart once per part. handlePart reads the
 * part's headers, then its body, and then dispatches it. The string returned is the one from the
 * last part, so a trailing audio or unknown part replaces an earlier JSON result with an empty
 * string.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.io.LineIterator;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseResponse {
    /**
     * log tag
     */
    private static final String LOG_TAG = ParseResponse.class.getSimpleName();

    /**
     * Holder idiom: the JVM initialises this class on the first call to getInstance, so the single
     * instance is created lazily and only once without explicit locking.
     */
    private static final class InstanceHolder {
        /**
         * instance
         */
        private static final ParseResponse instance = new ParseResponse();
    }

    /**
     * @return parseResponse
     */
    public static ParseResponse getInstance() {
        return InstanceHolder.instance;
    }

    private boolean isJson(Map<String, String> headers) {
        String contentType = this.getHeader(headers, "content-type");
        HiAILog.debug(LOG_TAG, "contentType=" + contentType);
        return this.contains(contentType, "application/json");
    }

    /**
     * parseResponse
     *
     * @param response http response
     * @param controlInfoType cloud service controlInfoType
     * @param callback access callback
     * @return parse result
     * @throws IOException reading the multipart stream failed
     */
    public String parseResponse(Response response, String controlInfoType, IAccessCallback callback)
        throws IOException {
        HiAILog.debug(LOG_TAG, "futureAccessThread parseResponse");
        // A null response returns an empty string before any reading, and the callback is not
        // called.
        if (response == null) {
            return "";
        }
        String boundary = getBoundary(response);
        MultipartStream multipartStream = null;
        String result = "";
        boolean nextPart = false;
        if (boundary != null) {
            // 160 * 1024 = 163840 bytes is the MultipartStream buffer size. The stream reads
            // straight from the response body, so the caller must close the response afterwards,
            // as AccessTask does.
            multipartStream = new MultipartStream(response.body().byteStream(),
                boundary.getBytes(StandardCharsets.UTF_8), 160 * 1024, null);
            // skipPreamble returns false when no first boundary is found; the loop then never runs
            // and an empty string is returned.
            nextPart = multipartStream.skipPreamble();
        } else {
            HiAILog.debug(LOG_TAG, "return empty string");
            return "";
        }
        try {
            // result is overwritten on each pass, so only the last part's value is kept.
            while (nextPart) {
                result = handlePart(multipartStream, controlInfoType, callback);
                nextPart = multipartStream.readBoundary();
            }
        } catch (StreamResetException | JSONException e) {
            HiAILog.error(LOG_TAG, "streamResetException or json exception");
            throw new IOException(e);
        }
        return result;
    }

    private String handlePart(MultipartStream multipartStream, String controlInfoType, IAccessCallback callback)
        throws JSONException, IOException {
        HiAILog.debug(LOG_TAG, "handlePart");
        // Header names are lowercased while they are parsed, which is why getHeader lowercases its
        // lookup key as well.
        Map<String, String> headers = parseHeaders(multipartStream, controlInfoType);
        HiAILog.debug(LOG_TAG, "headers: " + headers.toString());
        if ((headers == null) || headers.isEmpty()) {
            HiAILog.warn(LOG_TAG, "headers is null or empty");
            return "";
        }
        System.currentTimeMillis();
        byte[] body = new byte[0];
        // A failed body read is only logged and leaves body empty. A JSON part then makes new
        // JSONObject("") throw, and an audio part delivers an empty stream.
        try {
            body = readBody(multipartStream);
        } catch (IOException e) {
            HiAILog.debug(LOG_TAG, "handlePart io error");
        }
        // The content type is matched by substring, so a value such as application/json;
        // charset=UTF-8 is still treated as JSON.
        if (isJson(headers)) {
            String result = null;
            try {
                result = new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                HiAILog.debug(LOG_TAG, "handlePart error");
            }
            return parseJson(result, controlInfoType, callback);
        } else if (isAudio(headers)) {
            handleBinary(body, controlInfoType, callback);
        } else {
            HiAILog.error(LOG_TAG, "unknown part.");
        }
        return "";
    }

    /**
     * When controlInfoType contains ids, the code and message come from retCode and description;
     * otherwise they come from errorCode and errorMsg. With a callback, onError is always called
     * first, even for code 0, then onResponse gets the raw text, and an empty string is returned.
     * Without a callback, the ids branch returns the JSON text whatever the code. The other branch
     * returns the JSON text only for code 0, so errorCode 5 gives an empty string. A missing key
     * throws JSONException.
     */
    private String parseJson(String result, String controlInfoType, IAccessCallback callback) throws JSONException {
        JSONObject resultJson = new JSONObject(result);
        if (controlInfoType.contains("ids")) {
            int errorCode = resultJson.getInt("retCode");
            if (callback != null) {
                callback.onError(resultJson.getInt("retCode"), resultJson.getString("description"));
                callback.onResponse(result);
                return "";
            }
            if (callback == null && errorCode == 0) {
                return resultJson.toString();
            }
            HiAILog.error(LOG_TAG, "json result error");
            return resultJson.toString();
        }
        int errorCode = resultJson.getInt("errorCode");
        if (callback != null) {
            callback.onError(resultJson.getInt("errorCode"), resultJson.getString("errorMsg"));
            callback.onResponse(result);
            return "";
        }
        if (callback == null && errorCode == 0) {
            return resultJson.toString();
        }
        return "";
    }

    /**
     * The whole part is already in memory, so the callback gets a ByteArrayInputStream over that
     * array; without a callback the audio is dropped.
     */
    private String handleBinary(byte[] data, String controlInfoType, IAccessCallback callback) {
        if (callback != null) {
            callback.onStream(new ByteArrayInputStream(data));
        } else {
            HiAILog.error(LOG_TAG, "call back is null");
        }
        return "";
    }

    private byte[] readBody(MultipartStream multipartStream) throws IOException {
        ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream();
        multipartStream.readBodyData(bodyBytes);
        return bodyBytes.toByteArray();
    }

    /**
     * Each line is split at its first colon, so Content-Type: audio/mp3 becomes key content-type
     * and value audio/mp3. Lines without a colon are skipped, and a repeated name keeps its last
     * value.
     */
    private Map<String, String> parseHeaders(MultipartStream multipartStream, String controlId) throws IOException {
        String headerStr = multipartStream.readHeaders();
        LineIterator lineIterator = new LineIterator(new StringReader(headerStr));
        Map<String, String> headers = new HashMap(1);
        try {
            while (lineIterator.hasNext()) {
                String line = lineIterator.next().trim();
                if (!isBlank(line) && line.contains(":")) {
                    int idx = line.indexOf(":");
                    String name = line.substring(0, idx).trim();
                    String value = line.substring(idx + 1).trim();
                    headers.put(name.toLowerCase(Locale.ENGLISH), value);
                }
            }
        } finally {
            try {
                lineIterator.close();
            } catch (IOException e) {
                HiAILog.error(LOG_TAG, "lineIterator close Exception");
            }
        }
        return headers;
    }

    private String getHeader(Map<String, String> headers, String key) {
        return headers.get(key.toLowerCase(Locale.ENGLISH));
    }

    private boolean isAudio(Map<String, String> headers) {
        String contentType = this.getHeader(headers, "content-type");
        return this.contains(contentType, "audio/mp3");
    }

    private String getBoundary(Response response) {
        String contentType = response.header("content-type");
        return this.extractParam(contentType, "boundary");
    }

    /**
     * For multipart/form-data; boundary="abc", the segment starting with boundary loses
     * param.length()+1 characters, and the surrounding double quotes are then stripped, which
     * leaves abc. A null header, a null name or no matching segment gives an empty string, never
     * null.
     */
    private String extractParam(String headerContentType, String param) {
        StringBuilder bondsBuilder;
        if (headerContentType != null && param != null) {
            String[] parts = headerContentType.split(";");
            String[] partArray;
            int partCount = (partArray = parts).length;

            for (int index = 0; index < partCount; ++index) {
                String part = partArray[index];
                String trimmed = part.trim();
                if (trimmed.startsWith(param)) {
                    bondsBuilder = new StringBuilder();
                    bondsBuilder.append(trimmed.substring(param.length() + 1));
                    return bondsBuilder.toString().replaceAll("(^\")|(\"$)", "").trim();
                }
            }

            return "";
        } else {
            return "";
        }
    }

    /**
     * Counts null, the empty sequence and whitespace-only text as blank.
     */
    private boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }

        for (int i = 0; i < strLen; ++i) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null on either side counts as no match instead of throwing.
     */
    private boolean contains(final CharSequence seq, final CharSequence searchSeq) {
        return seq != null && searchSeq != null && this.indexOf2(seq, searchSeq, 0) >= 0;
    }

    private int indexOf2(final CharSequence cs, final CharSequence searchChar, final int start) {
        return cs != null && searchChar != null ? cs.toString().indexOf(searchChar.toString(), start) : -1;
    }
}
