/*
 * Converts JSON text from a DNS lookup service into model objects, and turns a host response back
 * into JSON for storage. Each parse method creates an empty model and, where it checks one, reads
 * "atnCode" first. It stops early on a nonzero code or an empty "addressList"; otherwise it maps
 * each array element through JsonUtil's null-tolerant getters. Any JSONException aborts the whole
 * parse and returns null. Callers must therefore tell null (bad input) apart from a model with no
 * address list (an error code or an empty array). toJson writes the same
 * "updateTime"/"addressList" shape that parseStorageData reads.
 */
package com.huawei.dnsbackup.utils.json;

import com.huawei.dnsbackup.model.Address;
import com.huawei.dnsbackup.model.AddressList;
import com.huawei.dnsbackup.model.DNSQueryResult;
import com.huawei.dnsbackup.model.ResponeHost;
import com.huawei.dnsbackup.model.StorageData;
import com.huawei.dnsbackup.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json数据的工具类
 */
public class ParseJsonTool {
    /**
     * DNSQueryResult parseJson类
     *
     * @param jsonString json字符串
     * @return DNSQueryResult 的对象
     */
    public static DNSQueryResult parseDNSQueryResult(String jsonString) {
        DNSQueryResult dnsQueryResult = new DNSQueryResult();

        // Any JSONException here, including bad JSON text or a missing "addressList" key
        // (org.json's getJSONArray throws rather than returning null), ends in the catch and makes
        // the method return null.
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            // -3 is the fallback when atnCode is absent, null or not numeric, so a reply without a
            // code counts as a failure and takes the early return.
            long atnCode = JsonUtil.getLong(jsonObject, "atnCode", -3L);
            dnsQueryResult.setRet(atnCode);
            // A nonzero code returns the result with only ret set; the address list is left as
            // DNSQueryResult initialises it.
            if (0L != atnCode) {
                return dnsQueryResult;
            }

            //地址列表
            JSONArray addressJsonArray = jsonObject.getJSONArray("addressList");

            // An empty array returns the result without ever calling setAddressList.
            if (addressJsonArray == null || addressJsonArray.length() == 0) {
                return dnsQueryResult;
            }

            List<Address> addressList = new ArrayList<Address>();

            // Entries keep their array order. A missing "value" or "type" becomes null in the
            // Address rather than failing, but an element that is not an object throws and nulls
            // the whole result.
            for (int j = 0; j < addressJsonArray.length(); j++) {
                JSONObject addressJsonObject = addressJsonArray.getJSONObject(j);
                Address address = new Address();

                String value = JsonUtil.getString(addressJsonObject, "value");
                String type = JsonUtil.getString(addressJsonObject, "type");
                address.setAddress(value);
                address.setType(type);
                addressList.add(address);
            }
            dnsQueryResult.setAddressList(addressList);

        } catch (JSONException e) {
            LogUtil.logError("ParseJsonTool", "DNSQueryResult parseJson   error");
            return null;
        }

        return dnsQueryResult;
    }

    /**
     * ResponeHost parseJson类
     *
     * @param jsonString json字符串
     * @return ResponeHost 返回值
     */
    public static ResponeHost parseResponeHost(String jsonString) {
        ResponeHost responeHost = new ResponeHost();

        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            long atnCode = JsonUtil.getLong(jsonObject, "atnCode", -3L);
            responeHost.setAtnCode(atnCode);

            // Same early exit as parseDNSQueryResult: type and addresses are read only when
            // atnCode is 0.
            if (0L != atnCode) {
                return responeHost;
            }

            final String type = JsonUtil.getString(jsonObject, "type");
            responeHost.setType(type);
            JSONArray addressJsonArray = jsonObject.getJSONArray("addressList");

            if (addressJsonArray == null || addressJsonArray.length() == 0) {
                return responeHost;
            }

            List<AddressList> addressList = new ArrayList<AddressList>();

            for (int j = 0; j < addressJsonArray.length(); j++) {
                JSONObject addressJsonObject = addressJsonArray.getJSONObject(j);
                AddressList addressFileInfo = new AddressList();

                // Despite its name, valueAddress holds the entry's "type" field and is passed to
                // setType.
                String valueAddress = JsonUtil.getString(addressJsonObject, "type");
                String valueInfo = JsonUtil.getString(addressJsonObject, "value");
                // ttl falls back to -3 per entry; for example {"value":"x"} yields type null,
                // value "x" and ttl -3.
                long ttl = JsonUtil.getLong(addressJsonObject, "ttl", -3L);
                addressFileInfo.setType(valueAddress);
                addressFileInfo.setValue(valueInfo);
                addressFileInfo.setTtl(ttl);
                addressList.add(addressFileInfo);
            }

            responeHost.setAddressList(addressList);
        } catch (JSONException e) {
            LogUtil.logError("ParseJsonTool", "ResponeHost parseJson   error");
            return null;
        }

        return responeHost;
    }

    /**
     * StorageData parseJson类
     *
     * @param jsonString json字符串
     * @return StorageData 的对象
     */
    public static StorageData parseStorageData(String jsonString) {
        StorageData storageData = new StorageData();
        try {
            // Unlike the other parsers there is no atnCode check; updateTime is null when the key
            // is absent.
            final JSONObject jsonObject = new JSONObject(jsonString);
            String updateTime = JsonUtil.getString(jsonObject, "updateTime");
            storageData.setUpdateTime(updateTime);
            JSONArray addressJsonArray = jsonObject.getJSONArray("addressList");

            if (addressJsonArray == null || addressJsonArray.length() == 0) {
                return storageData;
            }

            List<AddressList> addressList = new ArrayList<AddressList>();

            for (int j = 0; j < addressJsonArray.length(); j++) {
                JSONObject addressJsonObject = addressJsonArray.getJSONObject(j);
                AddressList addressFileInfo = new AddressList();

                String value = JsonUtil.getString(addressJsonObject, "value");
                String type = JsonUtil.getString(addressJsonObject, "type");
                long ttl = JsonUtil.getLong(addressJsonObject, "ttl", -3L);
                addressFileInfo.setValue(value);
                addressFileInfo.setType(type);
                addressFileInfo.setTtl(ttl);
                addressList.add(addressFileInfo);
            }

            storageData.setAddressList(addressList);
        } catch (JSONException e) {
            LogUtil.logError("ParseJsonTool", "StorageData parseJson   error");
            return null;
        }

        return storageData;
    }

    /**
     * ResponeHost转json字符串
     *
     * @param updateTime   更新时间
     * @param responseHost ResponeHost
     * @return json 字符串
     */
    public static String toJson(String updateTime, ResponeHost responseHost) {
        // Builds {"updateTime":...,"addressList":[{"type","value","ttl"},...]}, the layout
        // parseStorageData reads back.
        JSONObject jsonObject = new JSONObject();

        try {
            // org.json drops a key whose value is null, so a null updateTime leaves that key out.
            jsonObject.put("updateTime", updateTime);
            JSONArray addressJsonArray = new JSONArray();
            List<AddressList> addressList = responseHost.getAddressList();

            // With no addresses the output holds only updateTime and has no "addressList" key at
            // all.
            if (addressList == null || addressList.size() == 0) {
                return jsonObject.toString();
            }

            for (int j = 0; j < addressList.size(); j++) {
                JSONObject addressJsonObject = new JSONObject();

                addressJsonObject.put("type", addressList.get(j).getType());
                addressJsonObject.put("value", addressList.get(j).getValue());
                addressJsonObject.put("ttl", addressList.get(j).getTtl());
                addressJsonArray.put(addressJsonObject);
            }

            jsonObject.put("addressList", addressJsonArray);
            LogUtil.logDebug("ParseJsonTool", jsonObject.toString());
        } catch (JSONException e) {
            // A JSONException yields an empty string rather than partly built JSON.
            return "";
        }

        return jsonObject.toString();
    }

}
