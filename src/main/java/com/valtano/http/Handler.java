/*
 * Lets java.net.URL open connections for this handler's protocol by returning an
 * HttpRequestConnection for each URL.
 */
package com.valtano.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Standard URLStreamHandler.
 */
public class Handler extends URLStreamHandler {

  /**
   * @see java.net.URLStreamHandler#openConnection(java.net.URL)
   */
  public URLConnection openConnection(URL u) throws IOException {
    // Builds a new connection on every call, so no state is shared between URLs here.
    return new HttpRequestConnection(u);
  }
}
