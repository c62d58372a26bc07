package com.valtano.http;

/**
 * Signals that the request should be retried automatically.
 */
public class AutomaticHttpRetryException extends HttpException {
   public AutomaticHttpRetryException(String msg) {
      super(msg);
      // Mark this exception for automatic retry
      automaticRetry = true;
   }
}
