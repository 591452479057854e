package com.huawei.dnsbackup.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json工具类
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    /**
     * 获取json中的某个string
     *
     * @param json    json串
     * @param keyName 需要获取的key的名称
     * @return String 字符串
     */
    public static String getString(JSONObject json, String keyName) {
        // Returns null when the key is absent, holds JSON null, or getString throws; callers must
        // handle null.
        String str = null;
        if (false == json.isNull(keyName)) {
            try {
                str = json.getString(keyName);
            } catch (JSONException e) {
                str = null;
            }
        }
        return str;
    }

    /**
     * 获取json中的某个long
     *
     * @param json    json串
     * @param keyName 需要获取的key的名称
     * @param desc    默认值
     * @return long 值
     */
    public static long getLong(JSONObject json, String keyName, long desc) {
        long ret = desc;
        // isNull is true for both a missing key and an explicit JSON null, so either case keeps
        // the default.
        if (false == json.isNull(keyName)) {
            try {
                ret = json.getLong(keyName);
            } catch (JSONException e) {
                // A value that cannot be read as a long, such as a non-numeric string, also falls
                // back to desc.
                ret = desc;
            }
        }

        return ret;
    }

}
