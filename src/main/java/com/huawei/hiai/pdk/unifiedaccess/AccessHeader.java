/*
 * Builds the header map for a cloud access request from fixed defaults, two random UUIDs and three
 * optional fields. The sessionId and messageId are drawn once per instance, so sending one
 * instance twice repeats both ids. The map from toMap is passed to AuthUtil.post, which adds each
 * entry as an HTTP header.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * cloud access header
 */
public class AccessHeader {
    /**
     * messageName
     */
    private String messageName = null;

    /**
     * sender
     */
    private String sender = "APP";

    /**
     * receiver
     */
    private String receiver = null;

    /**
     * deviceId
     */
    private String deviceId = "demo";

    /**
     * token
     */
    private String token = "Bearer ";

    /**
     * sessionId
     */
    private String sessionId = UUID.randomUUID().toString();

    /**
     * interactionId
     */
    private String interactionId = "1";

    /**
     * messageId
     */
    private String messageId = UUID.randomUUID().toString();

    /**
     * locate
     */
    private String locate = "CN";

    /**
     * appVersion
     */
    private String appVersion = "10-0";

    /**
     * emuiVersion
     */
    private String emuiVersion = "11-0";

    /**
     * deviceType
     */
    private Integer deviceType = null;

    /**
     * contentType
     */
    private String contentType = "multipart/form-data; boundary=hivoice-boundary";

    /**
     * language
     */
    private String language = null;

    /**
     * person
     */
    private Integer person = null;

    /**
     * translate to map
     * @return map
     */
    public Map<String, String> toMap() {
        Map<String, String> headerMap = new HashMap();
        headerMap.put("messageName", this.messageName);
        headerMap.put("sender", this.sender);
        headerMap.put("receiver", this.receiver);
        headerMap.put("deviceId", this.deviceId);
        headerMap.put("token", this.token);
        headerMap.put("sessionId", this.sessionId);
        headerMap.put("interactionId", this.interactionId);
        headerMap.put("messageId", this.messageId);
        headerMap.put("locate", this.locate);
        headerMap.put("app-version", this.appVersion);
        headerMap.put("EMUI-version", this.emuiVersion);
        // This content-type value names the same multipart boundary that AuthUtil.postJson passes
        // to MultipartBody.Builder.
        headerMap.put("content-type", this.contentType);
        // deviceType, language and person are added only when non-null. The map therefore holds 12
        // keys by default and at most 15, and a HashMap keeps the other keys even when their value
        // is null.
        if (deviceType != null) {
            headerMap.put("deviceType", this.deviceType.toString());
        }
        if (language != null) {
            headerMap.put("language", this.language);
        }
        if (person != null) {
            headerMap.put("person", this.person.toString());
        }
        return headerMap;
    }

    /**
     * Override toString
     *
     * @return string
     */
    @Override
    public String toString() {
        // Only the session id is printed; the token, device id and other fields are left out of
        // this string.
        StringBuilder builder = new StringBuilder();
        builder.append("AccessHeader{");
        builder.append("mSessionId='");
        builder.append(sessionId);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}
