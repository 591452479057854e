package com.huawei.hiai.pdk.unifiedaccess;

/**
 * access content info
 */
public class AccessInfo {
    /**
     * controlinfo type of access content
     */
    private String type;

    /**
     * body of access content
     */
    private String body;

    /**
     * get body
     *
     * @return body
     */
    public String getBody() {
        // The returned JSON payload is posted as the "json" form part.
        return body;
    }

    /**
     * get controlinfo type
     *
     * @return type
     */
    public String getType() {
        // The type is passed to ParseResponse. A value containing "ids" selects the
        // retCode/description response format, and any other value selects errorCode/errorMsg.
        return type;
    }
}
