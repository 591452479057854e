/*
 * Holds the status code and message parsed from a JSON reply string, keeping the raw JSON for
 * callers that need other fields.
 */
package com.huawei.hiai.nlu.model;

import com.huawei.hiai.nlu.sdk.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ResponseResult
 *
 */

public class ResponseResult {
    private int code;
    private String message;
    private String rawJson;

    public int getCode() {
        return code;
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 构造器
     */
    public ResponseResult(int code, String message) {
        super();
        this.code = code;
        this.message = message;
    }
    public ResponseResult() {}

    /**
     * 解析
     */
    public static ResponseResult parse(String json) {
        // Code 4 marks a failed parse. It is set for null input, and for text that is not JSON or
        // lacks an integer "code" or a string "message". rawJson is still kept in the second case.
        // A non-zero code from the reply is only logged and returned as is.
        ResponseResult mResult = new ResponseResult();
        if (json != null) {
            try {
                mResult.rawJson = json;
                JSONObject mJSONObject = new JSONObject(json);
                mResult.code = mJSONObject.getInt("code");
                mResult.message = mJSONObject.getString("message");
                if (mResult.getCode() != 0) {
                    LogUtil.logError("ResponseResult", "get ResponseResult fail. errorCode=" + mResult.getCode());
                    LogUtil.logError("ResponseResult", "get ResponseResult fail. message=" + mResult.getMessage());

                    return mResult;
                }
            } catch (JSONException e) {
                mResult.code = 4;
                LogUtil.logError("ResponseResult", "ResponseResult parserResult.");
            }
        } else {
            mResult.code = 4;
        }


        return mResult;
    }

}
