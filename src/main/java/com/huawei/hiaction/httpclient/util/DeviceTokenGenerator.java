/*
 * Builds a device token from the install UUID and the current user id and caches it in a static
 * field for every later call. getDeviceToken takes both ids from CommonUtil, hashes the UUID with
 * SHA-256 in sha256Encrypt, and joins the parts as "2,<hash>_<userId>", falling back to a fixed
 * "1," form when hashing yields nothing. Lookups that fail return null without caching, so the
 * next call tries again.
 */
package com.huawei.hiaction.httpclient.util;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.util.Logger;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * DeviceTokenGenerator
 */

public class DeviceTokenGenerator {
    private static final String TAG = "DeviceTokenGenerator";
    /**
     * Masks a signed byte to 0..255, so a byte of -1 becomes 255 and prints as "ff" instead of a
     * sign-extended value.
     */
    private static final int MASK_LAST_BYTE = 0xff;
    private static final int DEVICE_TOKEN_KEY_NO_BASE = 2;

    /**
     * Device identifier
     */
    private static String sDeviceToken;

    /**
     * setDeviceToken
     *
     * @param deviceToken deviceToken
     */
    private static void setDeviceToken(String deviceToken) {
        sDeviceToken = deviceToken;
    }

    /**
     * sha256Encrypt
     *
     * @param strForEncrypt strForEncrypt
     * @return String
     */
    private static String sha256Encrypt(String strForEncrypt) {
        if (!TextUtils.isEmpty(strForEncrypt)) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(strForEncrypt.getBytes(Charset.defaultCharset()));
                byte[] sha256Bytes = digest.digest();
                // Output is lowercase hex, two characters per digest byte and 64 in total; the
                // builder grows past its initial capacity of 16 as needed.
                StringBuilder builder = new StringBuilder(16);
                for (byte sha256Byte : sha256Bytes) {
                    int endBit = sha256Byte & MASK_LAST_BYTE;
                    String temp = Integer.toHexString(endBit);
                    // Pads values below 16, so 0x0a prints as "0a" and every byte keeps a fixed
                    // width of two.
                    if (temp.length() == 1) {
                        builder.append('0');
                    }
                    builder.append(temp);
                }
                return builder.toString();
            } catch (NoSuchAlgorithmException e) {
                Logger.logError(TAG, "[sha256Encrypt] NoSuchAlgorithmException.");
            }
        } else {
            Logger.logDebug(TAG, "strForEncrypt is empty.");
        }
        return null;
    }

    /**
     * getDeviceToken
     *
     * @param context context
     * @return String deviceToken
     */
    public String getDeviceToken(Context context) {
        if (context == null) {
            Logger.logError(TAG,
                    "[getDeviceToken] context is null, please call HttpClient.init(Context) first.");
            return null;
        }
        // Once set, the static token is shared by every instance and never recomputed in this
        // class, even if the user id would differ on a later call.
        if (sDeviceToken == null) {
            // The udid is only checked and logged; it never becomes part of the token.
            String udid = CommonUtil.getUdid();
            if (TextUtils.isEmpty(udid)) {
                Logger.logError(TAG, "[getDeviceToken] udid is null or empty.");
            }
            String uuid = CommonUtil.getUuid();
            if (TextUtils.isEmpty(uuid)) {
                Logger.logError(TAG, "[getDeviceToken] uuid is null or empty.");
                return null;
            } else {
                Logger.logDebug(TAG, "[getDeviceToken] deviceId: " + uuid);
            }
            int userId = CommonUtil.getCurrentUserId();
            // getCurrentUserId returns -1 when reflection fails, so this check turns that case
            // into a null token that is not cached.
            if (userId < 0) {
                Logger.logError(TAG, "[getDeviceToken] UserId is illegal, return null");
                return null;
            } else {
                Logger.logDebug(TAG, "[getDeviceToken]  UserId : " + userId);
            }
            String signedDeviceId = sha256Encrypt(uuid);
            StringBuilder deviceToken = new StringBuilder(16);
            if (!TextUtils.isEmpty(signedDeviceId)) {
                // Example: a UUID hashing to the 64-character hex string h with user id 0 gives
                // the token "2,h_0".
                deviceToken.append(DEVICE_TOKEN_KEY_NO_BASE).append(",").append(signedDeviceId)
                        .append("_").append(userId);
            } else {
                Logger.logWarn(TAG,
                        "signedDeviceId is null or empty, use the old format of DeviceToken");
                deviceToken.append("1,").append("1464c17ea1a1112");
            }
            setDeviceToken(deviceToken.toString());
        }
        Logger.logDebug(TAG, "getDeviceToken :" + sDeviceToken);
        return sDeviceToken;
    }
}
