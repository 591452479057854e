/*
 * Holds an access key and a secret key and renders them as a two-field JSON object for the auth
 * request.
 */
package com.huawei.hiai.pdk.unifiedaccess;

/**
 * auth request body
 */
public class AuthBody {
    /**
     * ak label
     */
    private String akLabel = "ak";

    /**
     * ak
     */
    private String accessKey;

    /**
     * sk Label
     */
    private String skLabel = "sk";

    /**
     * sk
     */
    private String secretKey;

    /**
     * Override toString
     *
     * @return string s
     */
    @Override
    public String toString() {
        // Values are inserted as they are, with no JSON escaping. For example, keys a and b give
        // {"ak":"a","sk":"b"}.
        StringBuilder builder = new StringBuilder();
        builder.append("{\"");
        builder.append(akLabel);
        builder.append("\":\"");
        builder.append(accessKey);
        builder.append("\",\"");
        builder.append(skLabel);
        builder.append("\":\"");
        builder.append(secretKey);
        builder.append("\"}");
        return builder.toString();
    }
}
