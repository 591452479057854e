/*
 * Builds the header map for the token request, with messageName fixed to generateToken and a
 * sessionId drawn at random once per instance.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * auth request header
 */
public class AuthHeader {
    /**
     * messageName
     */
    private String messageName = "generateToken";

    /**
     * sender
     */
    private String sender = "APP";

    /**
     * receiver
     */
    private String receiver;

    /**
     * deviceId
     */
    private String deviceId;

    /**
     * sessionId
     */
    private String sessionId = UUID.randomUUID().toString();

    /**
     * interactionId
     */
    private String interactionId = "1";

    /**
     * locate
     */
    private String locate = "CN";

    /**
     * appVersion
     */
    private String appVersion = "11-0";

    /**
     * contentType
     */
    private String contentType = "multipart/form-data; boundary=hivoice-boundary";

    /**
     * change to map
     *
     * @return map
     */
    public Map<String, String> toMap() {
        // All nine keys are always present, even when the value is null as with receiver and
        // deviceId. The version key here is appVersion, while AccessHeader uses app-version.
        Map<String, String> headerMap = new HashMap();
        headerMap.put("messageName", messageName);
        headerMap.put("sender", sender);
        headerMap.put("receiver", receiver);
        headerMap.put("deviceId", deviceId);
        headerMap.put("sessionId", sessionId);
        headerMap.put("interactionId", interactionId);
        headerMap.put("locate", locate);
        headerMap.put("appVersion", appVersion);
        headerMap.put("content-type", contentType);
        return headerMap;
    }
}
