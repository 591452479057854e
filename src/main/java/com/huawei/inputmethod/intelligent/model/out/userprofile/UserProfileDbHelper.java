/*
 * Reads user profile values for one field from a content provider and returns them as cleaned-up
 * result lists. queryProfiles builds the provider URI from a fixed base plus the field name and
 * takes the JSON string in the first row's "uriValue" column. parseProfiles pulls the array stored
 * under that same field name and converts it with Gson. normalizeValues then drops blank values
 * and any result left with none. getFirstValue picks the first value of the first result.
 */
package com.huawei.inputmethod.intelligent.model.out.userprofile;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.inputmethod.intelligent.util.GsonUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户画像数据库数据
 *
 */
public class UserProfileDbHelper {
    private static final String TAG = "UserProfileDbHelper";

    private static final String RELATION_TABLE_NAME_KEY = "uriValue";

    private static final String RELATION_CONTENT_PROVIDER_URI =
            "content://com.huawei.pengine.UserProfileProvider/";

    // double-checked locking singleton instance
    private static volatile UserProfileDbHelper instance = null;

    /**
     * Used only while the instance is being created, so once it exists the fast path reads the
     * volatile field without locking.
     */
    private static final Object lock = new Object();

    /**
     * get DB helper instance
     *
     * @return DB helper instance
     */
    public static UserProfileDbHelper getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserProfileDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the value list of the first result, or an empty list when the input is empty or its
     * first element is null; later results are not consulted.
     */
    private List<String> getFirstValues(List<UserProfileResult> userProfileResults) {
        List<String> results = new ArrayList<>(10);
        if (Tools.isEmptyList(userProfileResults)) {
            Logger.logInfo(TAG, "user profile results is empty..");
            return results;
        }
        UserProfileResult firstResult = userProfileResults.get(0);
        if (firstResult == null) {
            return results;
        }
        return firstResult.getValues();
    }

    /**
     * Expects a JSON object holding an array under the key equal to fieldName; empty input, a
     * missing or non-array key, or malformed JSON all give null.
     */
    private List<UserProfileResult> parseProfiles(String value, String fieldName) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            JSONObject jsonArray = new JSONObject(value);
            JSONArray jsonObject = jsonArray.optJSONArray(fieldName);
            if (jsonObject == null) {
                return null;
            }
            List<UserProfileResult> results = GsonUtil.toBean(jsonObject.toString(),
                    new UserProfileResultListTypeToken().getType());
            normalizeValues(fieldName, results);
            return results;
        } catch (JSONException e) {
            Logger.logError(TAG, "getProfiles JSONException");
        }
        return null;
    }

    /**
     * 查询用户画像字段列表
     *
     * @param context   上下文
     * @param fieldName 字段名
     * @return 画像值
     */
    public List<UserProfileResult> queryProfiles(Context context, String fieldName) {
        if (context == null) {
            Logger.logInfo(TAG, "queryUserInfo context is null.");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(
                    RELATION_CONTENT_PROVIDER_URI + fieldName), null, null, null, null);
            // Only the first row is read; any further rows are ignored.
            if (cursor != null && cursor.moveToNext()) {
                String userProfileResults = cursor.getString(cursor.getColumnIndex(RELATION_TABLE_NAME_KEY));
                return parseProfiles(userProfileResults, fieldName);
            }
        } catch (CursorIndexOutOfBoundsException exception) {
            Logger.logError(TAG, "queryUserInfo CursorIndexOutOfBounds Exception");
        } catch (IllegalAccessError ex) {
            Logger.logError(TAG, "queryUserInfo IllegalAccess Error");
        } catch (SQLException err) {
            Logger.logError(TAG, "queryUserInfo SQL Exception");
        } finally {
            // Runs on every path, including the early return of parsed results inside the try
            // block, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 获取画像的第一个值
     *
     * @param userProfileResults 画像结果
     * @return 画像第一个值
     */
    public String getFirstValue(List<UserProfileResult> userProfileResults) {
        // Yields null both for an empty or null-headed input and for a first result with no
        // values.
        List<String> values = getFirstValues(userProfileResults);
        if (Tools.isEmptyList(values)) {
            return null;
        }
        return values.get(0);
    }

    /**
     * Results whose values are all blank are collected and removed only after the loop, because
     * removing them during the for-each iteration would throw ConcurrentModificationException.
     */
    private void normalizeValues(String fieldName, List<UserProfileResult> userProfileResults) {
        if (Tools.isEmptyList(userProfileResults)) {
            return;
        }
        List<UserProfileResult> needDeleteRes = new ArrayList<>(10);
        for (UserProfileResult result : userProfileResults) {
            List<String> oldValues = result.getValues();
            if (Tools.isEmptyList(oldValues)) {
                needDeleteRes.add(result);
                continue;
            }
            List<String> newValues = new ArrayList<>(10);
            for (String value : oldValues) {
                // A value made only of spaces is dropped, but a kept value is not trimmed, so "
                // abc " stays as it is.
                if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
                    continue;
                }
                String newValue = normalizeValue(fieldName, value);
                newValues.add(newValue);
            }
            if (Tools.isEmptyList(newValues)) {
                needDeleteRes.add(result);
            } else {
                result.setValues(newValues);
            }
        }
        if (Tools.isEmptyList(needDeleteRes)) {
            return;
        }
        userProfileResults.removeAll(needDeleteRes);
    }

    /**
     * Only CellphoneNumber values change: when a value starts with "+86", replace removes that
     * text wherever it appears in the value, so "+8612345" becomes "12345".
     */
    private String normalizeValue(String fieldName, String value) {
        String newValue = value;
        if (TextUtils.equals(fieldName, "CellphoneNumber")) {
            if (newValue.startsWith("+86")) {
                newValue = newValue.replace("+86", "");
            }
        }
        return newValue;
    }

    /**
     * user profile result list type token
     */
    private static class UserProfileResultListTypeToken extends TypeToken<List<UserProfileResult>> {
    }
}
