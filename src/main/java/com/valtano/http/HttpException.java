/*
 * An IOException for protocol or processing errors, carrying two flags: whether the failed request
 * may be sent again and whether that happens without the caller.
 */
package com.valtano.http;

import java.io.IOException;

/**
 * Signals an error in the HTTP protocol or in the processing of a request.
 */
public class HttpException extends IOException {
   // Whether the request may be sent again after this error
   public boolean retryable;

   // Whether the request is retried without the caller's help
   protected boolean automaticRetry;

   public HttpException() {
   }

   public HttpException(String msg) {
      super(msg);
   }

   public HttpException(String msg, Throwable cause) {
      super(msg, cause);
   }
}
