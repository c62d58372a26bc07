/*
 * Extends java.net.HttpURLConnection with this client's state for one request: its headers, body
 * mode, retry flags and parsed response. connect obtains a connection from the settings' manager,
 * or, for a request with a callback, sends it once in the background instead. getOutputStream
 * chooses how the body is sent and, for streamed bodies, sends the request line and headers first.
 * Every response getter goes through getResponse, which runs beginRequest once and afterwards
 * throws the first error again. setState, responseFinished and disconnect decide whether the
 * connection returns to its pool or is closed.
 */
package com.valtano.http;

import com.valtano.util.InputBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of a request and its response, and the java.net.HttpURLConnection
 * calls made on it. The request is made by HttpRequestConnection over an
 * HttpConnection of the connection manager.
 */
public abstract class HttpURLConnection extends java.net.HttpURLConnection
{
  // The number of connections to a host that a new connection may be added to
  public static final int DEFAULT_MAX_CONNECTIONS = 2;

  // The settings of the connections that are not given others
  public static final HttpClientSettings defaultSettings = new HttpClientSettings();

  // Request header names and values
  static final byte[] requestIdHeader = "X-Request-Id".getBytes();
  static final byte[] extraHeaderName = "User-Agent".getBytes();
  /**
   * Built once when the class loads, from the running JVM's java.version property.
   */
  static final byte[] extraHeaderValue = ("Java/" + System.getProperty("java.version")).getBytes();
  static final byte[] hostHeader = "Host".getBytes();
  static final byte[] proxyConnectionHeader = "Proxy-Connection".getBytes();
  static final byte[] connectionHeader = "Connection".getBytes();
  static final byte[] cookieHeader = "Cookie".getBytes();
  static final byte[] contentLengthHeader = "Content-Length".getBytes();
  static final byte[] transferEncodingHeader = "Transfer-Encoding".getBytes();
  static final byte[] contentTypeHeader = "Content-Type".getBytes();
  static final byte[] defaultContentType = "application/x-www-form-urlencoded".getBytes();
  static final byte[] closeValue = "close".getBytes();
  static final byte[] keepAliveValue = "keep-alive".getBytes();
  static final byte[] chunkedValue = "chunked".getBytes();

  // Response header names, in lower case
  static final byte[] setCookieName = "set-cookie".getBytes();
  static final byte[] setCookie2Name = "set-cookie2".getBytes();
  static final byte[] proxyConnectionName = "proxy-connection".getBytes();
  static final byte[] contentLengthName = "content-length".getBytes();
  static final byte[] contentEncodingName = "content-encoding".getBytes();
  static final byte[] contentTypeName = "content-type".getBytes();
  static final byte[] connectionName = "connection".getBytes();
  static final byte[] locationName = "location".getBytes();
  static final byte[] transferEncodingName = "transfer-encoding".getBytes();

  /**
   * Field initializers run in order, so connectionManager and responseHandler come from
   * defaultSettings; attach later replaces settings and manager with those of a given connection.
   */
  HttpClientSettings settings = defaultSettings;
  HttpConnectionManager connectionManager = settings.connectionManager;
  HttpConnection connection;

  String urlString;

  // The request
  HeaderSet headers;
  HeaderSet requestHeaders = new HeaderSet();
  int methodFlags;
  /**
   * Runs after the superclass has set method, "GET" by default, so this starts as 0x21; setMethod
   * and setRequestMethod keep it in step afterwards.
   */
  int defaultFlags = getMethodFlags(method);
  String requestLine;
  boolean http11 = true;
  OutputStream outputStream;
  OutputStream bufferedOutput;
  // The stream returned by getOutputStream()
  OutputStream requestOutput;
  // 0 buffered body, 1 chunked, 2 fixed length, 3 identity
  int outputMode;
  int requestContentLength = -1;
  boolean contentLengthSet;
  boolean expectContinue;
  // Bit 1: the response is read in the background and may be retried
  int requestOptions;
  // Bit 2: a new connection is wanted
  int connectionFlags;
  int maxRequests;
  int pipelineDepth;
  int closeAfterUses;
  Callback responseHandler = settings.callback;

  // Authentication
  String authMethod;
  String authBody;
  int[] connectionTypes = new int[2];
  boolean allowAuth = true;

  // Cookies
  CookieContainer cookieContainer = settings.cookies;
  com.valtano.http.cookie.CookieSpec cookieSpec = new com.valtano.http.cookie.CookieSpecImpl();

  // The progress of the request
  int tryCount;
  int attemptCount;
  /**
   * Read at construction: with defaultRetries at 2 a request gets 3 tries, and a change to that
   * static value only affects requests created afterwards.
   */
  int retryLimit = 1 + HttpClientSettings.defaultRetries;
  boolean requestComplete;
  boolean requestFinished;
  boolean failed;
  boolean executed;
  boolean executing;
  boolean timedOut;
  boolean notifyManager;
  IOException pendingException;
  HttpException retryException;

  // The response
  InputBuffer inputBuffer;
  int statusCode;
  /**
   * Holds up to 120 bytes of the reason phrase; reasonLength says how many of them are in use.
   */
  byte[] reasonBuffer = new byte[120];
  int reasonLength;
  HeaderReader responseHeaders = new HeaderReader();
  boolean headersRead;
  boolean noResponseBody;
  boolean closeConnection;
  int responseContentLength;
  InputStream responseStream;

  // The values of the response headers acted on, each from its offset
  byte[] contentTypeValue;
  int contentTypeOffset;
  byte[] contentLengthValue;
  int contentLengthOffset;
  byte[] contentEncodingValue;
  int contentEncodingOffset;
  byte[] connectionValue;
  int connectionOffset;
  byte[] proxyConnectionValue;
  int proxyConnectionOffset;
  byte[] transferEncodingValue;
  int transferEncodingOffset;
  byte[] serverChallengeValue;
  int serverChallengeOffset;
  byte[] proxyChallengeValue;
  int proxyChallengeOffset;
  byte[] locationValue;
  int locationOffset;

  protected HttpURLConnection(URL url)
  {
    super(url);
    urlString = url.toExternalForm();
    // A callback on the settings marks the request as one sent and read in the background, which
    // isPipelining reports.
    if (responseHandler != null)
      requestOptions |= 1;
  }

  protected HttpURLConnection()
  {
    super(null);
  }

  // The steps of the request, in HttpRequestConnection
  protected abstract void beginRequest() throws IOException;

  protected abstract void sendRequest() throws IOException;

  abstract void finishRequest(boolean success) throws IOException;

  protected abstract boolean runRequest() throws InterruptedException, InterruptedIOException;

  protected abstract boolean sendRequestAsync() throws InterruptedException, InterruptedIOException;

  public abstract String getPathQuery();

  public abstract void setPathQuery(String details);

  protected abstract void setEncodedPathQuery(String path) throws MalformedURLException;

  static String describeAuthTarget(int credentialIndex)
  {
    // Index 0 is the server; every other index, not only 1, is described as the proxy.
    return credentialIndex == 0 ? "server" : "proxy";
  }

  String describe(int credentialIndex)
  {
    return describeAuthTarget(credentialIndex);
  }

  String getDescription()
  {
    return method + " " + urlString;
  }

  public String getUrlString()
  {
    return urlString;
  }

  HttpUserAgent getUserAgent()
  {
    return settings.userAgent;
  }

  boolean isPipelining()
  {
    return (requestOptions & 1) != 0;
  }

  /**
   * Returns the flags of the method: 1 may be sent again, 8 has a body with a
   * length, 0x10 has no response body, 0x20 asks for a path, 0x80 asks for a
   * tunnel, 0x100 takes the written output as body, 0x200 has a content type.
   */
  int getMethodFlags(String method)
  {
    // For example, GET gives 0x21, POST gives 8|0x20|0x100|0x200 = 0x328, and an unlisted method
    // gets only 0x20.
    if (method.equals("GET") || method.equals("DELETE") || method.equals("OPTIONS")
      || method.equals("TRACE"))
      return 1 | 0x20;
    if (method.equals("HEAD"))
      return 1 | 0x10 | 0x20;
    if (method.equals("PUT"))
      return 1 | 8 | 0x20 | 0x100;
    if (method.equals("POST"))
      return 8 | 0x20 | 0x100 | 0x200;
    if (method.equals("CONNECT"))
      return 0x80;
    return 0x20;
  }

  void setMethod(String method)
  {
    this.method = method;
    defaultFlags = getMethodFlags(method);
  }

  public void setRequestMethod(String method) throws ProtocolException
  {
    super.setRequestMethod(method);
    defaultFlags = getMethodFlags(method);
  }

  void setRequestLine(String line)
  {
    requestLine = line;
  }

  public void setRequestProperty(String key, String value)
  {
    super.setRequestProperty(key, value);
    // Replaces any earlier lines with this name regardless of case, whereas addRequestProperty
    // appends without replacing.
    requestHeaders.set(key.getBytes(), value.getBytes());
    if (key.equalsIgnoreCase("Content-Length"))
    {
      contentLengthSet = true;
      try
      {
        // Surrounding blanks are trimmed, so "12 " gives 12; a non-numeric value gives -2, which
        // is distinct from the -1 that means no length was set.
        requestContentLength = Integer.parseInt(value.trim());
      }
      catch (NumberFormatException e)
      {
        requestContentLength = -2;
      }
    }
    else if (key.equalsIgnoreCase("Expect"))
      expectContinue = value.equalsIgnoreCase("100-continue");
  }

  public void addRequestProperty(String key, String value)
  {
    super.addRequestProperty(key, value);
    // Unlike setRequestProperty, doesn't update requestContentLength, contentLengthSet or
    // expectContinue.
    requestHeaders.add(key.getBytes(), value.getBytes());
  }

  /**
   * Uses the connection for this request, that of the manager (locate) or a
   * given one.
   */
  void setConnection(HttpConnection conn, boolean doLocate) throws IOException
  {
    connection = conn;
    // With null, the streams of any earlier connection are left in inputBuffer and outputStream.
    if (conn == null)
      return;
    // useCount rises only when the manager located the connection, as connect does.
    if (doLocate)
      conn.useCount++;
    if (isPipelining())
      conn.updateUsage(1);
    inputBuffer = conn.getInputStream();
    outputStream = conn.getOutputStream();
  }

  /**
   * Makes the request on the given connection, which is already open.
   */
  void attach(HttpConnection conn, boolean doLocate) throws IOException
  {
    // The request takes the manager and settings of the connection it is put on, replacing those
    // taken from defaultSettings.
    connectionManager = conn.manager;
    settings = connectionManager.settings;
    if (getPathQuery() == null)
      setPathQuery(null);
    setConnection(conn, doLocate);
  }

  /**
   * Gets an open connection to the host of the URL from the manager. A
   * request with a callback is sent here, once, and answered in the background.
   */
  public void connect() throws IOException
  {
    if (connection != null)
      return;
    // A background request is sent at most once here, with executed guarding the send, and gets no
    // connection from this call; while executing is set, the normal path below is taken instead.
    if (isPipelining() && !executing)
    {
      methodFlags = defaultFlags;
      try
      {
        if (!executed)
          sendRequestAsync();
      }
      catch (InterruptedException e)
      {
        throw new InterruptedIOException(e.toString());
      }
      return;
    }
    // connected makes this setup run once: the path comes from urlString and the headers lines are
    // copied into requestHeaders a single time, even if connect runs again after the connection
    // was let go.
    if (!connected)
    {
      if (getPathQuery() == null)
        setEncodedPathQuery(urlString);
      if (headers != null)
      {
        for (int i = 0; i < headers.names.size(); i++)
          requestHeaders.add((byte[]) headers.names.get(i), (byte[]) headers.values.get(i));
      }
      connected = true;
    }
    URL target = new URL(urlString);
    boolean secure = target.getProtocol().equalsIgnoreCase("https");
    int port = target.getPort() != -1 ? target.getPort() : secure ? 443 : 80;
    setConnection(connectionManager.getConnection(this, target.getHost(), port, secure), true);
  }

  /**
   * Lets go of the connection: 1 after the response was read, keeping the
   * connection for other requests unless it closes; 0 closing it.
   */
  void setState(int state)
  {
    // Statuses of 400 and above skip reading out the body and go straight to release or close.
    if (state == 1 && responseStream != null && !noResponseBody && statusCode < 400)
    {
      // Read the rest of the body; closing the stream comes back here
      InputStream stream = responseStream;
      // Cleared before close, so a close that re-enters setState doesn't close the stream a second
      // time.
      responseStream = null;
      try
      {
        stream.close();
      }
      catch (IOException e)
      {
        // If the rest of the body can't be read, the connection's position in the stream is
        // unknown, so it is closed instead of pooled.
        state = 0;
      }
    }

    HttpConnection conn = connection;
    if (conn == null)
      return;
    // Cleared before release or close, so a repeated or re-entered call finds no connection and
    // returns.
    connection = null;
    if (state == 1 && !closeConnection && conn.isOpen())
      connectionManager.releaseConnection(conn);
    else
    {
      connectionFlags |= 2;
      connectionManager.closeConnection(conn);
    }
  }

  /**
   * The response body was read (1) or can't be read to its end (0).
   */
  void responseFinished(int how)
  {
    responseStream = null;
    // closeConnection stays set, so any later setState for this request closes the connection
    // instead of pooling it.
    if (how == 0)
      closeConnection = true;
    setState(how);
  }

  void abortConnection(int how)
  {
    // The argument is ignored; the connection is always closed.
    setState(0);
  }

  void requestFinished(boolean success) throws IOException
  {
    finishRequest(success);
  }

  InputStream createResponseStream() throws IOException
  {
    // Without a response stream an empty stream is returned, never null.
    return responseStream != null ? responseStream : new ByteArrayInputStream(new byte[0]);
  }

  /**
   * Reads the response of a request answered in the background.
   */
  boolean drain() throws InterruptedException, InterruptedIOException
  {
    runRequest();
    return true;
  }

  boolean isClosed()
  {
    return connection == null;
  }

  /**
   * Closes the response, reading the rest of its body so that the connection
   * can be used again.
   */
  boolean tryClose() throws InterruptedIOException
  {
    try
    {
      if (responseStream != null)
        responseStream.close();
    }
    catch (InterruptedIOException e)
    {
      // An interruption propagates while the connection is still held; any other read error closes
      // the connection.
      throw e;
    }
    catch (IOException e)
    {
      setState(0);
    }
    setState(1);
    // True once the request no longer holds a connection, whether it was released or closed.
    return isClosed();
  }

  /**
   * Sends the request and reads the response, once.
   */
  private void getResponse() throws IOException
  {
    if (!executed)
    {
      try
      {
        beginRequest();
      }
      catch (IOException e)
      {
        // Later calls give the same error
        if (pendingException == null)
          pendingException = e;
        throw e;
      }
    }
    else if (failed && pendingException != null)
      throw pendingException;
  }

  public OutputStream getOutputStream() throws IOException
  {
    if (!doOutput)
      throw new ProtocolException("Output is not enabled: call setDoOutput(true)");
    if (executed)
      throw new ProtocolException("Cannot write output after reading input");
    // Repeated calls return the same stream, so a second body can't be started.
    if (requestOutput != null)
      return requestOutput;

    // Writing a body turns a GET into a POST, which also switches defaultFlags to those of POST,
    // 0x328.
    if (method.equals("GET"))
      setRequestMethod("POST");
    // The mode must be chosen before sendRequest because the headers go out first:
    // setFixedLengthStreamingMode(10) gives mode 2 with length 10, chunked streaming or a
    // background request gives mode 1, and otherwise the body is buffered in memory and nothing is
    // sent yet.
    if (fixedContentLengthLong != -1 || fixedContentLength != -1)
    {
      outputMode = 2;
      requestContentLength = (int) (fixedContentLengthLong != -1 ? fixedContentLengthLong : fixedContentLength);
    }
    // a request answered in the background streams its body
    else if (chunkLength != -1 || isPipelining())
      outputMode = 1;
    else
    {
      bufferedOutput = new ByteArrayOutputStream();
      requestOutput = bufferedOutput;
      return requestOutput;
    }

    // Send the request line and headers; the body follows as it is written
    methodFlags = defaultFlags;
    sendRequest();
    // Uses the connection that is in place after sendRequest; with none, this throws
    // NullPointerException.
    OutputStream out = connection.getOutputStream();
    if (outputMode == 1)
      requestOutput = new ChunkedRequestOutputStream(out, this, isPipelining());
    else if (outputMode == 2)
      requestOutput = new ContentLengthOutputStream(out, this, isPipelining(), requestContentLength);
    else
      requestOutput = new IdentityRequestOutputStream(out, this, isPipelining());
    return requestOutput;
  }

  public InputStream getInputStream() throws IOException
  {
    getResponse();
    if (statusCode >= 400)
    {
      // 404 and 410 map to FileNotFoundException; every other status of 400 and above maps to a
      // plain IOException.
      if (statusCode == HTTP_NOT_FOUND || statusCode == HTTP_GONE)
        throw new FileNotFoundException(urlString);
      throw new IOException("Server returned HTTP response code: " + statusCode + " for URL: " + urlString);
    }
    return createResponseStream();
  }

  public InputStream getErrorStream()
  {
    // Null before the request has run, for statuses below 400, or when the error response has no
    // body stream.
    if (executed && statusCode >= 400)
      return responseStream;
    return null;
  }

  public int getResponseCode() throws IOException
  {
    getResponse();
    return statusCode;
  }

  /**
   * Returns the reason phrase of the status line, or the usual text of the
   * status code if the server sent none.
   */
  public String getResponseMessage() throws IOException
  {
    getResponse();
    if (reasonLength == 0)
      return HttpStatus.getStatusText(statusCode);
    // Each byte of the phrase becomes one char with a zero high byte.
    return new String(reasonBuffer, 0, 0, reasonLength);
  }

  private String getStatusLine()
  {
    // Rebuilt from the parsed parts, e.g. "HTTP/1.1 200 OK", rather than kept as the raw line;
    // with no reason phrase it ends in a blank.
    return (http11 ? "HTTP/1.1 " : "HTTP/1.0 ") + statusCode + " " + new String(reasonBuffer, 0, 0, reasonLength);
  }

  public String getHeaderField(String name)
  {
    try
    {
      getResponse();
    }
    catch (IOException e)
    {
      return null;
    }
    String[] values = responseHeaders.getValues(name);
    // With repeated headers the last value wins, so of two Set-Cookie lines the second is
    // returned; a request error gives null.
    return values.length == 0 ? null : values[values.length - 1];
  }

  public String getHeaderFieldKey(int n)
  {
    try
    {
      getResponse();
    }
    catch (IOException e)
    {
      return null;
    }
    // Index 0 stands for the status line, which has no key, so keys start at 1 and map to list
    // index n - 1.
    if (n < 1 || n > responseHeaders.names.size())
      return null;
    return (String) responseHeaders.names.get(n - 1);
  }

  public String getHeaderField(int n)
  {
    try
    {
      getResponse();
    }
    catch (IOException e)
    {
      return null;
    }
    if (n == 0)
      return getStatusLine();
    if (n < 1 || n > responseHeaders.names.size())
      return null;
    return (String) responseHeaders.values.get(n - 1);
  }

  public Map getHeaderFields()
  {
    try
    {
      getResponse();
    }
    catch (IOException e)
    {
      return Collections.EMPTY_MAP;
    }
    Map fields = new LinkedHashMap();
    // The status line goes under the null key. Names are grouped exactly as they were sent, so
    // "Via" and "via" become separate keys. The outer map can't be modified, but its value lists
    // can.
    fields.put(null, Collections.singletonList(getStatusLine()));
    for (int i = 0; i < responseHeaders.names.size(); i++)
    {
      String name = (String) responseHeaders.names.get(i);
      List values = (List) fields.get(name);
      if (values == null)
        fields.put(name, values = new ArrayList());
      values.add(responseHeaders.values.get(i));
    }
    return Collections.unmodifiableMap(fields);
  }

  /**
   * Lets go of the connection. A response body not yet read is read to its
   * end by the connection's reader thread, so that the connection can be used
   * again.
   */
  public void disconnect()
  {
    HttpConnection conn = connection;
    if (conn == null)
      return;
    // With the headers unread, the connection's state is unknown, so it is closed. An unread body
    // of a successful response goes to the connection's reader thread to be read out. Otherwise
    // the connection is released at once.
    if (!headersRead)
      setState(0);
    else if (responseStream != null && !noResponseBody && statusCode < 400)
      connectionManager.closeInBackground(conn, this);
    else
      setState(1);
  }

  public boolean usingProxy()
  {
    // Applies the settings' proxy host and no-proxy patterns to the host of the URL.
    return settings.proxyFor(url != null ? url.getHost() : null) != null;
  }
}
