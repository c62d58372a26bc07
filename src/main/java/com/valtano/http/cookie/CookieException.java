package com.valtano.http.cookie;

import com.valtano.http.HttpException;

/**
 * Signals that a cookie is in some way invalid or illegal in a given context
 * 
 */
public class CookieException extends HttpException {

    /**
     * Creates a new CookieException with no detail message.
     */
    public CookieException() {
    }

    /**
     * Creates a new CookieException that includes a detail message.
     * 
     * @param message
     *            the detail message
     */
    public CookieException(String message) {
        super(message);
    }

    public CookieException(String message, Throwable cause) {
        super(message, cause);
    }

}
