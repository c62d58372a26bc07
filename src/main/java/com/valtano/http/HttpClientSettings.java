package com.valtano.http;

/**
 * The settings of the connections: those of HttpClientSettings2 and the
 * socket and retry settings. Each settings object has its own connection
 * manager.
 */
public class HttpClientSettings extends HttpClientSettings2
{
  // The socket buffer sizes, -1 for the system's
  public int sendBufferSize = -1;
  public int receiveBufferSize = -1;

  // Whether requests ask to keep the connection open
  public boolean sendKeepAlive = true;

  // The delay in ms before a request is sent again after an I/O error
  public int retryDelay;

  // The manager created with these settings
  HttpConnectionManager defaultManager;

  public HttpClientSettings()
  {
    defaultManager = new HttpConnectionManager(this);
  }
}
