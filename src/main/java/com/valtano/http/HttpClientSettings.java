package com.valtano.http;

import com.valtano.http.cookie.CookieSpec;
import com.valtano.util.LogUtils;
import com.valtano.util.StringUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Settings for an HttpClient, HttpConnectionManager, HttpConnection
 * (each settings object has its own connection manager)
 */
public class HttpClientSettings
{
  // The logging for connection management and usage
  private final static Log logger = LogUtils.makeLogger();

  // The logging for specific connection usage, including flow data
  private final static Log connectionLog = LogFactory.getLog(decodeString(encodeChars("\u0026\u0053\u007a\u0070\u0039\u0024\u0050\u0063\u003f\u0021\u002a\u0012\u007f\u002a\u003b\u0035\u0012\u0074\u0031\u0021\u002b\u0059\u0074\u002a\u0026\u002a\u0052")));  

  public static int defaultRetries;
  
  // The maximum number of connections, a value of -1 means unlimited
  // connections
  public int maxConnections = HttpURLConnection.DEFAULT_MAX_CONNECTIONS;

  // The connection manager for this client
  public HttpConnectionManager connectionManager;

  // The proxy host
  public String proxyHost;

  // The port number on the proxy host (-1 if not set)
  public int proxyPort = -1;

  String authHost;

  String authRealm;

  // Hosts we aren't using the proxy for
  String noProxyHosts;

  private ArrayList noProxyPatterns;

  int retryLimit;

  // Maximum number of redirects to follow
  int redirectLimit;

  // Callback for events
  Callback callback;

  public static final int defaultRedirectLimit = 0;

  int redirectCount = 0;

  public static final int defaultRetryLimit = 0;

  int retryCount = 0;

  public static final int defaultTimeout = 14000;

  public static final int defaultReuse = 0;

  public static final int defaultCredentialType = 0;

  // The status of the proxy
  int proxyStatus = -1;

  // The status of the auth server
  int authStatus = -1;

  int timeout = defaultTimeout;

  int connectAttempts = 0;

  int proxyAttempts = 0;

  protected static final boolean debugEnabled = false;

  boolean strictHostname = false;

  // Depth of pipelining
  int pipelineDepth = 1;

  public static int defaultPort = 3;

  int connectPort = defaultPort;
  
  public static int defaultBufferSize = 100;
  int bufferSize = defaultBufferSize;

  // The flags
  private static int defaultFlags = 0;
  int flags = defaultFlags;

  private static int defaultMode = 0;
  
  // Current mode
  int mode;
  
  int limit;

  // The socket factory to use when creating the socket for SSL connections
  SSLSocketFactory socketFactory;

  // The mechanism to verify the host in a SSL certificate.
  HostnameVerifier hostnameVerifier;

  // The cookie container
  CookieContainer cookies;

  // The cookie processor/characteristics
  CookieSpec cookieSpec;

  HttpUserAgent userAgent;

  // The socket buffer sizes, -1 for the system's
  public int sendBufferSize = -1;
  public int receiveBufferSize = -1;

  // Whether requests ask to keep the connection open
  public boolean sendKeepAlive = true;

  // The delay in ms before a request is sent again after an I/O error
  public int retryDelay;

  // The manager created with these settings
  HttpConnectionManager defaultManager;

  static {
    defaultRetries = 2;
  }

  public HttpClientSettings()
  {
    logger.info(messages[9]);

    hostnameVerifier = new HostnameVerifier()
    {
      // Always reports the host name as not verified
      public boolean verify(String hostname, SSLSession session)
      {
        return false;
      }
    };

    // Create the socket factory for this client
    socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    defaultManager = new HttpConnectionManager(this);
  }

  void setConnectionManager(HttpConnectionManager connectionManager)
  {
    this.connectionManager = connectionManager;
  }

  /**
   * Define the cookie container of the requests, null for no cookies
   */
  public void setCookies(CookieContainer cookies)
  {
    this.cookies = cookies;
  }

  /**
   * Define the callback of the requests sent and answered in the background,
   * null for none
   */
  public void setCallback(Callback callback)
  {
    this.callback = callback;
  }

  /**
   * Define the user agent that gives the credentials
   */
  public void setUserAgent(HttpUserAgent userAgent)
  {
    this.userAgent = userAgent;
  }

  /**
   * Define the proxy host (name or IP)
   * 
   */
  public void setProxyHost(String proxyHost)
  {
    this.proxyHost = proxyHost;

    // Reset the connections so the new proxy setting is used
    try
    {
      connectionManager.resetConnections(false);
    }
    catch (InterruptedException e)
    {
      logger.warn(messages[8], e);
    }
  }

  /**
   * Define the proxy port
   * 
   */
  public void setProxyPort(int proxyPort)
  {
    this.proxyPort = proxyPort;

    // Reset the connections so the new proxy setting is used
    try
    {
      connectionManager.resetConnections(false);
    }
    catch (InterruptedException e)
    {
      logger.warn(messages[8], e);
    }
  }

  /**
   * Define the hosts for which the proxy will not be used. Defining null turns
   * noproxy checking off.
   * 
   */
  public void setNoProxyHosts(String noProxyHosts)
  {
    // Compile into patterns, these are evaluated in the order given.
    synchronized (this)
    {
      this.noProxyHosts = noProxyHosts;

      if (this.noProxyHosts == null)
      {
        noProxyPatterns = null;
        return;
      }
      noProxyPatterns = new ArrayList();
      StringTokenizer st = new StringTokenizer(this.noProxyHosts, ",",
          false);
      while (st.hasMoreTokens())
      {
        String noProxyHost = st.nextToken().toLowerCase().trim();

        // Convert the host into pattern form
        noProxyHost = StringUtil.replace(StringUtil.replace(noProxyHost, ".", messages[4]), "*", messages[3]);

        RE pattern = null;
        try
        {
          pattern = new RE(noProxyHost);
        }
        catch (RESyntaxException pe)
        {
          throw new RuntimeException(
              new StringBuffer(messages[6]).append(noProxyHosts).append(messages[5]).append(noProxyHost).append(messages[7]).append(pe.getMessage()).toString());
        }

        pattern.setMatchFlags(RE.MATCH_CASEINDEPENDENT);

        if (connectionLog.isDebugEnabled()) connectionLog.debug(
            new StringBuffer(messages[2]).append(noProxyHost).toString());
        noProxyPatterns.add(pattern);
      }

    }
  }

  /**
   * Returns the current value of noProxyHosts
   * 
   */
  String getNoProxyHosts()
  {
    synchronized (this)
    {
      return this.noProxyHosts;
    }
  }

  /**
   * Get the proxy to use for this host
   */
  String proxyFor(String targetHostName)
  {
    if (isNoProxy(targetHostName)) return null;

    return proxyHost;
  }

  /**
   * Determine if the host given is in the set of hosts for whom no proxy is in
   * use
   */
  boolean isNoProxy(String targetHostName)
  {
    synchronized (this)
    {
      if (noProxyPatterns != null)
      {
        // Iterate through each of the wildcard matches
        int cnt = noProxyPatterns.size();
        for (int i = 0; i < cnt; i++)
        {
          RE p = (RE) noProxyPatterns
              .get(i);

          if (p.match(targetHostName))
          {
            if (logger.isDebugEnabled()) logger.debug(
                new StringBuffer(messages[0]).append(targetHostName).append(messages[1]).append(p.toString()).toString());
            return true;
          }
        }
        return false;
      }
      return false;
    }
  }

  private static String[] messages = {
    decodeString(encodeChars("\r\u0053\u0064\u002a\u006f")), 
    decodeString(encodeChars("\u0065\u0051\u0076\u002a\u002c\u002d\u0059\u0064\u007e\u0021\u002a\u0011\u0067\u002c\u0020\u003d\u0045\u0037\u002e\u002e\u0031\u0048\u0072\u002c\u0021\u0065")), 
    decodeString(encodeChars("\u000b\u0053\u003a\u002e\u003d\u002a\u0044\u006e\u007e\u003f\u0024\u0048\u0063\u003b\u003d\u002b\u0006\u0037")), 
    decodeString(encodeChars("\u006b\u0016")), 
    decodeString(encodeChars("\u0019\u0012")), 
    decodeString(encodeChars("\u0062\u0006\u0037\u002e\u002e\u0031\u0048\u0072\u002c\u0021\u0065\u001b")), 
    decodeString(encodeChars("\u000c\u0052\u0061\u003f\u0023\u002c\u0058\u0037\u0030\u0020\u0068\u004c\u0065\u0031\u0037\u003c\u001c\u007f\u0031\u003c\u0031\u004f\u0037\u0079")), 
    decodeString(encodeChars("\u0062\u001c\u007e\u002d\u006f\u002b\u0053\u0063\u007e\u002e\u0065\u004a\u0076\u0032\u0026\u0021\u001c\u0065\u003b\u0028\u0030\u0050\u0076\u002c\u006f\u0020\u0044\u0067\u002c\u002a\u0036\u004f\u007e\u0031\u0021\u007f\u001c")), 
    decodeString(encodeChars("\u000c\u0052\u0063\u003b\u003d\u0037\u0049\u0067\u002a\u002a\u0021\u001c\u0060\u0036\u0026\u0029\u0059\u0037\u002c\u002a\u0036\u0059\u0063\u002a\u0026\u002b\u005b\u0037\u003d\u0020\u002b\u0052\u0072\u003d\u003b\u002c\u0053\u0079\u002d")), 
    decodeString(encodeChars("\r\u0068\u0043\u000e\u006f\u0026\u0050\u007e\u003b\u0021\u0031\u001c\u0064\u003b\u003b\u0031\u0055\u0079\u0039\u003c\u0065\u005f\u0065\u003b\u002e\u0031\u0059\u0073")) };
  private static char[] encodeChars(String s) {
	char[] chars = s.toCharArray();
	if (chars.length < 2) chars[0] ^= 0x4F;
	return chars;
}
  private static String decodeString(char[] chars) {
	for (int i = 0; i < chars.length; i++) {
	int key;
	switch (i % 5) {
	case 0: key = 69; break;
	case 1: key = 60; break;
	case 2: key = 23; break;
	case 3: key = 94; break;
	default: key = 79; break;
	}
	chars[i] = (char) (chars[i] ^ key);
	}
	return new String(chars).intern();
}

}
