/*
 * An IOException raised when following a response would mean resending a streamed body; it carries
 * the status code and, for redirects, the location.
 */
package com.valtano.http;

import java.io.IOException;

/**
 * Signals that the request must be sent again to follow the response, which
 * can't be done automatically because the request body was streamed.
 */
public class HttpRetryException extends IOException {
   // The status code of the response
   public final int statusCode;

   // The redirect location of the response, if any
   public String location;

   public HttpRetryException(String reason, int statusCode) {
      super(reason);
      this.statusCode = statusCode;
   }
}
