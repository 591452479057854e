/*
 * Checked exception for HTTP failures, built from a message, a cause, both, or a String.format
 * pattern with arguments.
 */
package com.huawei.hiaction.httpclient.http;

/**
 * HttpException
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 165471760154345625L;

    public HttpException() {
    }

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Formats at construction; for example ("code %d", 404) gives the message "code 404".
     */
    public HttpException(String format, Object... args) {
        super(String.format(format, args));
    }
}
