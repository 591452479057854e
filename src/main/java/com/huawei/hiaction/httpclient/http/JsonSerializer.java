/*
 * Converts between bytes and objects for JSON request and response bodies using Gson. deserialize
 * returns byte[] unchanged and String just decoded; other types are decoded, passed through
 * JsonSanitizer, then mapped by Gson. serialize mirrors this: byte[] passes through, strings and
 * numbers become their toString bytes, and everything else becomes Gson JSON. An unknown charset
 * becomes IllegalStateException in both directions, and a JSON syntax error gives null.
 */
package com.huawei.hiaction.httpclient.http;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.json.JsonSanitizer;
import com.huawei.hiaction.httpclient.openapi.ISerializer;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.io.UnsupportedEncodingException;

/**
 * json serializer from Gson
 */
public class JsonSerializer implements ISerializer {
    private static final String TAG = "JsonSerializer";

    private static final byte[] EMPTY_BYTES = new byte[0];

    private static final Gson S_GSON = new Gson();

    @Override
    public <T> T deserialize(byte[] data, String charset, Class<T> clazz) {
        if (data == null) {
            return null;
        }
        if (clazz == byte[].class) {
            // Returns the same array instance, not a copy.
            return (T) data;
        }
        String sData;
        try {
            sData = new String(data, charset);
        } catch (UnsupportedEncodingException exception) {
            throw new IllegalStateException("Unsupported charset '" + charset + "'", exception);
        }
        if (clazz == String.class) {
            return (T) sData;
        }

        try {
            // The sanitizer rewrites lenient JSON into well-formed JSON before Gson sees it, so
            // some loosely written input parses instead of failing.
            sData = JsonSanitizer.sanitize(sData);
            return S_GSON.fromJson(sData, clazz);
        } catch (JsonSyntaxException e) {
            // Only the fact of the error is logged, not the content; the method then returns null,
            // as for null input.
            Logger.logError(TAG, "JsonSyntaxException");
        }
        return null;
    }

    @Override
    public String getContentType(String charset) {
        return "application/json; charset=" + charset;
    }

    @Override
    public byte[] serialize(Object data, String charset) {
        if (data == null) {
            // null becomes a zero-length body rather than the text "null".
            return EMPTY_BYTES;
        }
        if (data instanceof byte[]) {
            return (byte[]) data;
        }
        try {
            // For example, the String abc becomes the bytes of abc rather than the quoted JSON
            // string "abc", and 42 becomes "42".
            if (data instanceof String || data instanceof Number) {
                return data.toString().getBytes(charset);
            } else {
                return S_GSON.toJson(data).getBytes(charset);
            }
        } catch (UnsupportedEncodingException exception) {
            throw new IllegalStateException("Unsupported charset '" + charset + "'", exception);
        }
    }

}
