/*
 * Looks up corrections in a process-wide map read from a raw resource that holds a serialized
 * HashMap. Its keys and values are Base64 text of UTF-8 strings. loadCache must run before
 * getCorrection can find anything; before that, or after clearCache, getCorrection returns its
 * input unchanged. Every read and write of the map happens while holding LOCK.
 */
package com.huawei.inputmethod.intelligent.util;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/*
 * 功能描述: 纠错
*/
public final class TibetanCorrect {
    /**
     * Null means not loaded. loadCache fills the map only while it is null, so a reload needs
     * clearCache first.
     */
    private static HashMap<String, String> cache = null;

    private static final Object LOCK = new Object();

    private TibetanCorrect() {
    }

    /**
     * clearCache
     */
    public static void clearCache() {
        synchronized (LOCK) {
            if (cache != null) {
                cache.clear();
                cache = null;
            }
        }
    }

    /**
     * getCorrection
     *
     * @param old  old
     * @return String
     */
    public static String getCorrection(String old) {
        if (old == null) {
            return null;
        }

        String result = old;
        try {
            // Keys are stored encoded, so the input is encoded the same way (UTF-8, Base64 with no
            // line wrapping) before the lookup.
            String encodeOld = Base64.encodeToString(old.getBytes("utf-8"), Base64.NO_WRAP);
            String encodeResult = null;
            synchronized (LOCK) {
                if (cache != null) {
                    encodeResult = cache.get(encodeOld);
                }
            }
            // On a miss, result stays the original text.
            if (encodeResult != null) {
                result = new String(Base64.decode(encodeResult, Base64.NO_WRAP), "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            Logger.logError("TibetanCorrect", "getTibetanCorrection:UnsupportedEncodingException");
        }

        return result;
    }

    /**
     * loadCache
     *
     * @param context  context
     * @param fileId  fileId
     */
    public static void loadCache(Context context, int fileId) {
        synchronized (LOCK) {
            // If the resource cannot be read or does not deserialize, cache stays null and a later
            // call tries again.
            if (cache == null) {
                byte[] data = FileUtil.rawFileToBytes(context, fileId);
                if (data != null) {
                    cache = (HashMap<String, String>) toObject(data);
                }
            }
        }

    }

    /**
     * Returns null after any IO or class-resolution failure, which is only logged.
     */
    private static Object toObject(byte[] bytes) {
        Object obj = null;
        ByteArrayInputStream bi = null;
        ObjectInputStream oi = null;
        try {
            bi = new ByteArrayInputStream(bytes);
            oi = new SecureObjectInputStream(bi);
            obj = oi.readObject();
        } catch (IOException e) {
            Logger.logError("TibetanCorrect", "toObject:IOException");
        } catch (ClassNotFoundException e) {
            Logger.logError("TibetanCorrect", "toObject:ClassNotFoundException");
        } finally {
            FileUtil.closeQuietly(bi);
            FileUtil.closeQuietly(oi);
        }

        return obj;
    }

    static final class SecureObjectInputStream extends ObjectInputStream {

        SecureObjectInputStream() throws IOException, SecurityException {
        }

        SecureObjectInputStream(InputStream inf) throws IOException {
            super(inf);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc)
                throws IOException, ClassNotFoundException {
            // Only java.util.HashMap is resolved by class name. Any other class descriptor in the
            // stream raises ClassNotFoundException, which toObject logs and turns into null.
            if (desc.getName().equals("java.util.HashMap")) {
                return super.resolveClass(desc);
            }
            throw new ClassNotFoundException(desc.getName() + " not find");
        }
    }
}
