/*
 * Helpers for the DNS backup flow: deciding whether cached address data has outlived its TTLs,
 * formatting the current time, resolving a host name, building the JSON body that HttpsRequest
 * posts, and checking caller request fields before a request. Times are handled as strings in the
 * pattern yyyy-MM-dd HH:mm:ss, so comparisons work in whole seconds.
 */
package com.huawei.dnsbackup.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.dnsbackup.model.AddressList;
import com.huawei.dnsbackup.model.RequestHost;
import com.huawei.dnsbackup.model.StorageData;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * common utils
 *
 */
public class CommonUtils {

    /**
     * whether data is expired
     *
     * @param storageData StorageData
     * @return true:expired  false:not expired
     */
    public static boolean isExpired(StorageData storageData) {
        // Both times go through the same pattern, which drops milliseconds before the subtraction.
        String curTime = getCurrentTime();
        String dataTime = storageData.getUpdateTime();
        Boolean isExpired = false;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate;
        try {
            startDate = df.parse(curTime);
            Date endDate = df.parse(dataTime);
            long diff = startDate.getTime() - endDate.getTime();
            // Elapsed whole seconds; e.g. a stored 10:00:00 and a current 10:01:30 give diff 90000
            // ms and nS 90.
            long nS = diff / 1000;

            // Expired as soon as any address has a TTL smaller than the elapsed seconds; with TTLs
            // 60 and 300 and nS 90, the first entry returns true. An empty address list leaves the
            // result false.
            for (int i = 0; i < storageData.getAddressList().size(); i++) {
                long dns = ((AddressList) storageData.getAddressList().get(i)).getTtl();
                if (nS > dns) {
                    return true;
                }
            }

        } catch (ParseException e) {
            LogUtil.logError("CommonUtils", " time parse error");
            // An update time that cannot be parsed counts as expired, so the data is treated as
            // stale instead of reused.
            isExpired = true;
        }
        return isExpired;
    }

    /**
     * get current time
     *
     * @return current time
     */
    public static String getCurrentTime() {
        Date dt = new Date();
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
        // not thread-safe.
        SimpleDateFormat matter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = matter1.format(dt);
        return nowTime;
    }

    /**
     * get ip by domain name
     *
     * @param domainName domainName
     * @return ip
     */
    public static String resolveHostAddress(String domainName) {
        String ip = "";
        InetAddress address;
        try {
            // getByName may block on a network lookup; an unknown host is logged and leaves the
            // empty string as the result.
            address = InetAddress.getByName(domainName);
            if (address != null) {
                ip = address.getHostAddress();
            }
        } catch (UnknownHostException e) {
            LogUtil.logError("CommonUtils", "fail to get ip ");
        }
        return ip;

    }

    /**
     * build json
     *
     * @param requestHost RequestHost
     * @return String
     */
    public static String toJsonString(RequestHost requestHost) {
        String mDomainName = "";
        String mApkName = "";
        String mDnsType = "";
        String mFailIp = "";
        JSONObject rspJsonObject = null;
        if (requestHost != null) {
            mDomainName = requestHost.getDomainName();
            mApkName = requestHost.getApkName();
            mDnsType = requestHost.getDnsFailType();
            mFailIp = requestHost.getFailIp();
            // The body is built only when all four fields are non-empty; otherwise the empty
            // string comes back and HttpsRequest posts an empty body.
            if (!TextUtils.isEmpty(mDomainName) && !TextUtils.isEmpty(mApkName) && !TextUtils.isEmpty(mDnsType) && !TextUtils.isEmpty(mFailIp)) {
                try {
                    rspJsonObject = new JSONObject();
                    rspJsonObject.put("DomainName", mDomainName);
                    rspJsonObject.put("ApkName", mApkName);
                    rspJsonObject.put("DnsFailType", mDnsType);
                    rspJsonObject.put("FailIP", mFailIp);

                    return rspJsonObject.toString();
                } catch (JSONException e) {
                    LogUtil.logError("CommonUtils", "fail to json request");
                }
            }
        }
        return "";

    }

    /**
     * build request host parameter
     *
     * @param request RequestHost
     * @param context Context
     * @return RequestHost
     */
    public static RequestHost buildRequestHost(RequestHost request, Context context) {
        String mDomainName = "";
        String mApkName = "";
        String mDnsType = "";
        String mFailIp = "";
        RequestHost requestHost = new RequestHost();
        // A null request yields an empty RequestHost, while invalid fields below yield null, so
        // callers must handle both outcomes.
        if (request == null) {
            return requestHost;
        }
        mDomainName = request.getDomainName();
        if (TextUtils.isEmpty(mDomainName) || context == null) {
            return null;
        }
        long time = request.getTime();
        // The time, later used by HttpsRequest as connect and read timeout in milliseconds, must
        // lie between 10 and 10000; e.g. 5000 passes while 5 or 20000 return null.
        if(time>10000 || time<10){
            return null;
        }
        requestHost.setTime(time);
        requestHost.setDomainName(mDomainName);

        mDnsType = request.getDnsFailType();
        if (TextUtils.isEmpty(mDnsType)) {
            // A missing failure type or failed IP becomes "UNKNOWN", so toJsonString's non-empty
            // check passes for these two fields.
            mDnsType = "UNKNOWN";
        }
        requestHost.setDnsFailType(mDnsType);

        mFailIp = request.getFailIp();
        if (TextUtils.isEmpty(mFailIp)) {
            mFailIp = "UNKNOWN";
        }
        requestHost.setFailIp(mFailIp);

        // The app name always comes from the supplied context, not from the incoming request.
        mApkName = context.getPackageName();
        requestHost.setApkName(mApkName);

        return requestHost;
    }
}
