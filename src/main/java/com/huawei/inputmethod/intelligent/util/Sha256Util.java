/*
 * Computes a file's SHA-256 digest as a lowercase hex string. computeSha256 reads the whole file
 * into memory, hashes it, and hands the digest to toHex, which writes two hex characters per byte.
 * Null is returned for a null argument, a directory or missing file, an empty file, or any read or
 * digest error.
 */
package com.huawei.inputmethod.intelligent.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 util
 *
 */
public class Sha256Util {
    private static final char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
        'f'};

    private Sha256Util() {
    }

    /**
     * Calculate the SHA 256 verification code according to the given file.
     *
     * @param file Incoming file, compute SHA-256 values.
     * @return Verification code
     */
    public static String computeSha256(File file) {
        if (file == null || !file.isFile()) {
            Logger.logError("SHA256Util", "the file don't exist or is a directory, return empty sha256 value");
            return null;
        }

        final int compute = 2048;
        byte[] buffer = new byte[compute];
        FileInputStream inputStream = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            inputStream = new FileInputStream(file);
            int count;
            // read returns -1 only at end of file; count may be less than 2048, so only that many
            // bytes are copied.
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            byte[] bytes = outputStream.toByteArray();
            if (bytes.length == 0) {
                Logger.logError("SHA256Util", "bytes is empty, return empty sha256.");
                return null;
            }
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(bytes);
            byte[] digest = sha256.digest();
            return toHex(digest);
        } catch (NoSuchAlgorithmException | IOException e) {
            Logger.logError("SHA256Util", "get Sha256 verify code error");
            Logger.logDebug("SHA256Util", "get Sha256 verify code error: " + e.getMessage());
        } finally {
            // Runs on every path, including the early return for an empty file, so the stream is
            // always closed.
            FileUtil.closeQuietly(inputStream);
        }
        return null;
    }

    private static String toHex(byte[] raw) {
        if (raw == null) {
            return "";
        }
        int movebit = 4;
        final int x = 240;
        final int y = 0x0F;
        StringBuilder hex = new StringBuilder(2 * raw.length);
        for (byte aRaw : raw) {
            // Masking with 240 keeps the high four bits, so even a negative byte gives 0..15. For
            // -85 (0xAB), 160 >> 4 = 10 gives 'a', and -85 & 15 = 11 gives 'b'.
            int v = (aRaw & x) >> movebit;
            hex.append(hexChars[v]);
            v = aRaw & y;
            hex.append(hexChars[v]);
        }
        return hex.toString();
    }
}
