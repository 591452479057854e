/*
 * Holds the disposition, content type and body strings of a multipart part and renders them into
 * one string.
 */
package com.huawei.hiai.pdk.unifiedaccess;

/**
 * cloud access body
 */
public class AccessBody {
    /**
     * content-disposition
     */
    private String contentDisposition = "form-data; name=\"metadata";

    /**
     * content-type
     */
    private String contentType = "application/json; charset=UTF-8";

    /**
     * body
     */
    private String body;

    /**
     * Override toString
     *
     * @return string
     */
    @Override
    public String toString() {
        // Labels and values are appended back to back with nothing between them, and a null body
        // appends the text null.
        StringBuilder builder = new StringBuilder();
        builder.append("Content-Disposition");
        builder.append(this.contentDisposition);
        builder.append("content-type");
        builder.append(this.contentType);
        builder.append(this.body);
        return builder.toString();
    }
}
