/*
 * An IOException without a message, signalling a connect or read timeout.
 */
package com.valtano.http;

import java.io.IOException;

/**
 * Signals that a connect or a read on the connection timed out.
 */
public class HttpTimeoutException extends IOException {
   public HttpTimeoutException() {
   }
}
