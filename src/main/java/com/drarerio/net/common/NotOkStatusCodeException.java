/*
 * Exception that carries an HTTP status code next to the message and cause. Constructors given no
 * message take the text from ConnectionMessages.getHttpStatusCodeText for that code, and every
 * constructor ends in the four-argument one.
 */
package com.drarerio.net.common;

public class NotOkStatusCodeException extends Exception {

    private final int statusCode;

    /**
     * @return The HTTP status code
     */
    public int getStatusCode() {
        return statusCode;
    }

    public NotOkStatusCodeException(int statusCode) {
        this(statusCode, ConnectionMessages.getHttpStatusCodeText(statusCode), null);
    }

    public NotOkStatusCodeException(int statusCode, Throwable cause) {
        this(statusCode, ConnectionMessages.getHttpStatusCodeText(statusCode), cause);
    }

    public NotOkStatusCodeException(int statusCode, String message) {
        this(statusCode, message, null);
    }

    public NotOkStatusCodeException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

}
