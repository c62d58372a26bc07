/*
 * Opens every URL given to it as an HttpRequestConnection, passing only the URL, with no proxy or
 * other setting.
 */
package com.valtano.https;

import com.valtano.http.HttpRequestConnection;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * URLStreamHandler for https: the connection is made over TLS.
 */
public class Handler extends URLStreamHandler {

  /**
   * @see java.net.URLStreamHandler#openConnection(java.net.URL)
   */
  public URLConnection openConnection(URL u) throws IOException {
    return new HttpRequestConnection(u);
  }
}
