package com.valtano.http;

import com.valtano.util.LogUtils;
import com.valtano.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Describes the connections for a single host
 */
class HostConnectionPool
{
  // The logging for connection management and usage
  private final static Log logger = LogUtils.makeLogger();

  // The logging for specific connection usage, including flow data
  private final static Log connectionLog = LogFactory.getLog(decodeString(encodeChars("\u003e\u0051\u0061\u0017\u003a\u003c\u0052\u0078\u0058\"\u0032\u0010\u0064\u004d\u0038\u002d\u0010\u006f\u0056\"\u0033\u005b\u006f\u004d\u0025\u0032\u0050")));  
  
  static final int initialCapacity = 10;
  
  // The host
  String _host;

  // Maximum requests on a connection, 0 if not set
  int maxRequests;

  // The number of times a connection was marked in use
  int _requestCount;

  protected java.util.concurrent.BlockingQueue _available;
  protected List _inUse; // List of HttpConnection

  // Time the last connection was used
  long _lastUsed;

  protected HttpClientSettings _config;
  protected HttpConnectionManager _manager;

  // The minimum number of connections is always 1
  static final int minIdle = 1;

  HostConnectionPool(HttpConnectionManager manager, String host)
  {
    _host = host;
    _available = new java.util.concurrent.ArrayBlockingQueue(initialCapacity);
    _inUse = new ArrayList();

    _manager = manager;
    _config = _manager.settings;
    
  }

  /**
   * Mark the specified connection as in use.
   */
  void markInUse(HttpConnection conn)
  {
    _inUse.add(conn);
    _lastUsed = System.currentTimeMillis();
    conn.hostPool = this;
    conn.manager = _manager;
    _requestCount++;
  }

  /**
   * Release the specified connection
   */
  void release(HttpConnection conn)
  {
    _inUse.remove(conn);

    // We must have available connections big enough to hold all the
    // connections
    if (_available.remainingCapacity() == 0)
    {
      logger.debug(messages[23]);
      java.util.concurrent.BlockingQueue larger = new java.util.concurrent.ArrayBlockingQueue(_available.size() * 2);
      larger.addAll(_available);
      _available = larger;
    }

    boolean added = _available.offer(conn);
    if (!added)
    {
      Util.impossible(new StringBuffer(messages[24]).append(_available).toString());
    }

    verifyCounts();
  }

  private void verifyCounts()
  {
    if (_available.size() < 0 || _inUse.size() < 0)
    {
      Util.impossible(new StringBuffer(messages[22]).append(describe(0)).toString());
    }
  }

  /**
   * Return true if the connection is in the available list
   */
  boolean isAvailable(HttpConnection conn)
  {
    return _available.contains(conn);
  }

  void removeAvailable(HttpConnection conn)
  {
    _available.remove(conn);
    verifyCounts();
  }

  void removeInUse(HttpConnection conn)
  {
    _inUse.remove(conn);
    verifyCounts();
  }
  
  /**
   * Get a usable connection for the specified URL connection. Returns null if
   * no connections are in the pool or no usable connections are there.
   */
  HttpConnection acquireFor(HttpURLConnection urlConn) throws InterruptedException
  {
    // When a new connection is requested and the limit still allows one,
    // don't reuse a pooled connection
    if ((urlConn.connectionFlags & 2) != 0
        && _config.maxConnections >= 0 && totalCount() < _config.maxConnections)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug(
            new StringBuffer(messages[20]).append(_config.maxConnections)
                .toString());
      }
      
      return null;
    }

    // If there are no connections available, return null
    HttpConnection result = (HttpConnection) _available.peek();
    if (result == null)
    {
      return null;
    }
    
    // See first if the next element is usable, as that
    // makes for more efficient processing in most cases.
    if (isUsable(result, urlConn))
    {
      // Check to be sure the connection is still open
      if (result.isOpen())
      {
        result = (HttpConnection) _available.poll();
        if (_available.size() < 0) {
          Util.impossible(new StringBuffer(messages[21]).append(describe(0)).toString());
        }
        if (result != null)
        {
          _inUse.add(result);
        }
        return result;
      }
      if (connectionLog.isDebugEnabled())
      {
        connectionLog.debug(messages[18]);
      }
    }

    // Look through the available connections for a usable open one
    Iterator iter = _available.iterator();
    while (iter.hasNext())
    {
      result = (HttpConnection) iter.next();
      boolean isUsable = isUsable(result, urlConn);
      // If connection is closed, remove it from the list
      if (!result.isOpen())
      {
        if (connectionLog.isDebugEnabled())
          connectionLog.debug(
            new StringBuffer(messages[19]).append(result).toString());
        iter.remove();
        if (_available.size() < 0) {
          Util.impossible(new StringBuffer(messages[21]).append(describe(0)).toString());
        }
        result = null;
        continue;
      }

      if (isUsable)
      {
        iter.remove();
        if (_available.size() < 0) {
          Util.impossible(new StringBuffer(messages[21]).append(describe(0)).toString());
        }
        break;
      }
      result = null;
    }
    
    if (result != null)
    {
      _inUse.add(result);
    }

    return result;
  }

  private int checkCredential(HttpConnection connection, HttpURLConnection urlConn, UserCredential credential, int authIndex)
  {
    if (connection.credentials[authIndex] != null)
    {
      if (credential == null)
      {
        return -3;
      }
      // If this is a different credential, then we aren't usable
      if (!credential.getKey().equals(connection.credentials[authIndex].getKey()))
      {
        return -4;
      }
    }
    
    return 1;
  }
  
  /**
   * Gets the actual maximum requests in effect for this connection.
   * The minimum of the overall maximum requests on the connection
   * and this connection (in case of disagreement).
   */
  int maxFor(HttpURLConnection urlConn)
  {
    int ret;
    if (urlConn.maxRequests == 0)
    {
      ret = maxRequests;
    }
    else if (maxRequests == 0)
    {
      ret = urlConn.maxRequests;
    }
    else
    {
      ret = Math.min(urlConn.maxRequests, maxRequests);
    }
    
    return ret;
  }
  
  /**
   * Returns true if we have reached the limits
   * for pipelining/maxrequests
   */
  boolean matches(HttpConnection connection, HttpURLConnection urlConn)
  {
    if (urlConn.pipelineDepth > 0 && connection.getUsage() == urlConn.pipelineDepth)
    {
      return true;
    }
    return maxFor(urlConn) == connection.requestCount;
  }
  
  private boolean isUsable(HttpConnection connection, HttpURLConnection urlConn) throws InterruptedException
  {
    int usability;
    String logDetail = null;

    int maxRequests;
    if (urlConn.isPipelining())
    {
      maxRequests = maxFor(urlConn);
    }
    else
    {
      maxRequests = urlConn.maxRequests;
    }

    if (maxRequests != 0 && connection.requestCount >= maxRequests)
    {
      // No more requests can be made; if all responses were read,
      // close the connection
      if (connection.requestCount == connection.responseCount) {
        connection.close();
        usability = 2;
      } else {
        usability = -12;
      }
    }
    else
    {
      int usage = connection.getUsage();
      boolean pipelining = urlConn.isPipelining();
      if (pipelining && urlConn.pipelineDepth > 0 && usage >= urlConn.pipelineDepth)
      {
        usability = -10;
      }
      else if (!pipelining && usage > 0)
      {
        usability = -1; // Already has data written
      }
      else if (connection.credentials[0] == null && connection.credentials[1] == null) {
        // Neither connection has a challenge
        usability = 1;
      } else if (!UserCredential.isCredentialBound(connection.authTypes[0]) &&
                 !UserCredential.isCredentialBound(connection.authTypes[1])) {
        usability = 1;
      } else {
        // Otherwise the supplied credential must be the same
        HttpUserAgent userAgent = urlConn.getUserAgent();
        if (userAgent == null) {
          usability = -2;
        } else {
          if ((connection.credentials[0] != null) &&
              ((usability = checkCredential(connection, urlConn,
                  (UserCredential) userAgent.getCredential(null, urlConn.getUrlString(), connection.authTypes[0]),
                  0)) < 0)) {
            
          } else if ((connection.credentials[1] != null) &&
              ((usability = checkCredential(connection, urlConn,
                  (UserCredential) userAgent.getProxyCredential(null, urlConn.getUrlString(), connection.authTypes[1]),
                  1)) < 0)) {
            
          } else {
            usability = 1;
          }
        }
      }
    }

    if (logger.isDebugEnabled() || connectionLog.isDebugEnabled()) {
      logDetail = new StringBuffer(messages[8]).append(usability).append(messages[7]).append(connection).append(messages[4]).append(urlConn).toString();

      logger.debug(logDetail);
      if (connectionLog.isDebugEnabled() && usability < 1)
      {
        connectionLog.debug(
            new StringBuffer(messages[3]).append(logDetail).append(messages[5]).append(urlConn.isPipelining()).append(messages[6]).append(connection.describe(0)).toString());
      }
    }
    return usability >= 1;
  }

  int totalCount()
  {
    return _inUse.size() + _available.size();
  }

  void closeAvailable() throws IOException
  {
    Iterator it = _available.iterator();
    while (it.hasNext())
    {
      HttpConnection conn = (HttpConnection) it.next();
      conn.flushAndRelease();
    }
  }

  void closeConnections(boolean immediately) throws InterruptedException
  {
    connectionLog.debug(
        new StringBuffer(messages[1]).append(immediately).toString());
    Iterator iter = _available.iterator();
    while (iter.hasNext())
    {
      HttpConnection conn = (HttpConnection) iter.next();

      conn.shutdown(immediately);
      iter.remove();
    }
    connectionLog.debug(messages[2]);
    if (immediately)
    {
      Iterator iterU = _inUse.iterator();
      while (iterU.hasNext())
      {
        HttpConnection conn = (HttpConnection) iterU.next();

        conn.shutdown(immediately);
        iterU.remove();
      }
      connectionLog.debug(messages[0]);
    }
  }

  public String describe(int detailLevel)
  {
    final StringBuffer buf;
    final String DELIM = "\n";

    buf = new StringBuffer();
    buf.append(
        new StringBuffer(messages[11]).append(_host).append(messages[16]).append(_requestCount).append(messages[15]).append(_available.size()).append(messages[14]).append(_inUse.size()).append(messages[13]).append(maxRequests).toString());
    buf.append(DELIM);

    buf.append(messages[17]);
    Iterator iter = _inUse.iterator();
    while (iter.hasNext())
    {
      HttpConnection conn = (HttpConnection) iter.next();
      buf.append(new StringBuffer(messages[10]).append(conn.toString()).toString());
      buf.append(DELIM);
      buf.append(conn.describe(6));
    }

    buf.append(messages[9]);
    iter = _available.iterator();
    while (iter.hasNext())
    {
      HttpConnection conn = (HttpConnection) iter.next();
      if (conn == null)
      {
        buf.append(messages[12]);
      }
      else
      {
        buf.append(new StringBuffer(messages[10]).append(conn.toString()).toString());

        buf.append(DELIM);
        buf.append(conn.describe(6));
      }
    }

    return buf.toString();
  }
  private static String[] messages = {
    decodeString(encodeChars("\u001e\u0052\u0063\u004a\u0029\u0039\u001e\u0078\u0051\u0029\u007d\u005d\u0063\u0057\"\u0038\u005d\u0078\u0050\u0023\u0033\u004d\u002c\u0050\"\u007d\u004b\u007f\\")), 
    decodeString(encodeChars("\u001e\u0052\u0063\u004a\u0025\u0033\u0059\u002c\u004d\u0024\u0038\u001e\u006f\u0056\"\u0033\u005b\u006f\u004d\u0025\u0032\u0050\u007f\u0015\u006c\u0034\u0053\u0061\\\u0028\u0034\u005f\u0078\\\u0020\u0024\u0004\u002c")), 
    decodeString(encodeChars("\u001e\u0052\u0063\u004a\u0029\u0039\u001e\u0078\u0051\u0029\u007d\u005f\u007a\u0058\u0025\u0031\u005f\u006e\u0055\u0029\u007d\u005d\u0063\u0057\"\u0038\u005d\u0078\u0050\u0023\u0033\u004d")), 
    decodeString(encodeChars("\u001e\u0051\u0062\u0057\u0029\u003e\u004a\u0065\u0056\"\u007d\u0050\u0063\u004d\u006c\u0028\u004d\u006d\u005b\u0020\u0038\u0004\u002c")), 
    decodeString(encodeChars("\u007d\u0058\u0063\u004b\u006c\u002f\u005b\u007d\u004c\u0029\u002e\u004a\u002c")), 
    decodeString(encodeChars("\u0071\u001e\u007c\u0050\u003c\u0038\u0052\u0065\u0057\u0025\u0033\u0059\u0036\u0019")), 
    decodeString(encodeChars("\u0071\u001e\u006f\u0056\"\u0033\u005b\u006f\u004d\u0025\u0032\u0050\u002c\u005d\u0029\u0029\u005f\u0065\u0055\u003f\u0067\u0034")), 
    decodeString(encodeChars("\u007d\u0051\u006a\u0019\u002f\u0032\u0050\u0062\\\u002f\u0029\u0057\u0063\u0057\u006c")), 
    decodeString(encodeChars("\u0008\u004d\u006d\u005b\u0025\u0031\u0057\u0078\u0040\u006c")), 
    decodeString(encodeChars("\u001c\u0048\u006d\u0050\u0020\u003c\\\u0060\\\u006c\u003e\u0051\u0062\u0057\u0029\u003e\u004a\u0065\u0056\"\u002e\u0004\u0006")), 
    decodeString(encodeChars("\u007d\u001e\u002c\u0019\u002f\u0032\u0050\u0062\\\u002f\u0029\u0057\u0063\u0057\u0076\u007d")), 
    decodeString(encodeChars("\u0015\u0051\u007f\u004d\u006c")), 
    decodeString(encodeChars("\u007d\u001e\u002c\u0019\u0064\u0033\u004b\u0060\u0055\u0065\u0057")), 
    decodeString(encodeChars("\u0071\u001e\u0061\u0058\u0034\u007d\u004c\u0069\u0048\u0039\u0038\u004d\u0078\u004a\u006c\u002d\u005b\u007e\u0019\u002f\u0032\u0050\u0062\\\u002f\u0029\u0057\u0063\u0057\u0076\u007d")), 
    decodeString(encodeChars("\u0071\u001e\u0065\u0057\u006c\u0028\u004d\u0069\u0003\u006c")), 
    decodeString(encodeChars("\u0071\u001e\u006d\u004f\u002d\u0034\u0052\u006d\u005b\u0020\u0038\u0004\u002c")), 
    decodeString(encodeChars("\u0071\u001e\u007e\\\u003d\u0028\u005b\u007f\u004d\u003f\u0067\u001e")), 
    decodeString(encodeChars("\u001e\u0051\u0062\u0057\u0029\u003e\u004a\u0065\u0056\"\u002e\u001e\u0065\u0057\u006c\u0028\u004d\u0069\u0003\u0046")), 
    decodeString(encodeChars("\u0009\u0056\u0069\u0019\u002a\u0034\u004c\u007f\u004d\u006c\u003c\u0048\u006d\u0050\u0020\u003c\\\u0060\\\u006c\u003e\u0051\u0062\u0057\u0029\u003e\u004a\u0065\u0056\"\u007d\u0057\u007f\u0019\u002f\u0031\u0051\u007f\\\u0028")), 
    decodeString(encodeChars("\u000f\u005b\u0061\u0056\u003a\u0034\u0050\u006b\u0019\u0038\u0035\u005b\u002c\u005a\u0020\u0032\u004d\u0069\u005d\u006c\u003e\u0051\u0062\u0057\u0029\u003e\u004a\u0065\u0056\"\u007d")), 
    decodeString(encodeChars("\u0013\u005b\u007b\u0019\u002f\u0032\u0050\u0062\\\u002f\u0029\u0057\u0063\u0057\u006c\u002f\u005b\u007d\u004c\u0029\u002e\u004a\u0069\u005d\u0060\u007d\u004a\u0064\\\u006c\u0030\u005f\u0074\u0050\u0021\u0028\u0053\u002c\u0057\u0039\u0030\\\u0069\u004b\u006c\u0032\u0058\u002c\u005a\u0023\u0033\u0050\u0069\u005a\u0038\u0034\u0051\u0062\u004a\u006c\u0034\u004d\u002c")), 
    decodeString(encodeChars("\u0013\u005b\u006b\u0058\u0038\u0034\u0048\u0069\u0019\u002f\u0032\u004b\u0062\u004d\u006c\u0032\u0058\u002c\u0058\u003a\u003c\u0057\u0060\u0058\u002e\u0031\u005b\u002c\u005a\u0023\u0033\u0050\u0069\u005a\u0038\u0034\u0051\u0062\u004a\u0076\u007d")), 
    decodeString(encodeChars("\u0013\u005b\u006b\u0058\u0038\u0034\u0048\u0069\u0019\u002f\u0032\u0050\u0062\\\u002f\u0029\u0057\u0063\u0057\u006c\u003e\u0051\u0079\u0057\u0038\u0067\u001e")), 
    decodeString(encodeChars("\u001a\u004c\u0063\u004e\u0025\u0033\u0059\u002c\u004d\u0024\u0038\u001e\u007d\u004c\u0029\u0028\u005b\u002c\u0056\u002a\u007d\u005f\u007a\u0058\u0025\u0031\u005f\u006e\u0055\u0029\u007d\u005d\u0063\u0057\"\u0038\u005d\u0078\u0050\u0023\u0033\u004d")), 
    decodeString(encodeChars("\u001e\u0051\u0079\u0055\u0028\u007d\u0050\u0063\u004d\u006c\u003c\u005a\u0068\u0019\u0038\u0035\u005b\u002c\u005a\u0023\u0033\u0050\u0069\u005a\u0038\u0034\u0051\u0062\u0019\u0038\u0032\u001e\u0078\u0051\u0029\u007d\u005f\u007a\u0058\u0025\u0031\u005f\u006e\u0055\u0029\u007d\u004f\u0079\\\u0039\u0038\u0004\u002c")) };

  private static char[] encodeChars(String s) {
	char[] chars = s.toCharArray();
	if (chars.length < 2) chars[0] ^= 0x4c;
	return chars;
}
  private static String decodeString(char[] chars) {
	for (int i = 0; i < chars.length; i++) {
	int key;
	switch (i % 5) {
	case 0: key = 93; break;
	case 1: key = 62; break;
	case 2: key = 12; break;
	case 3: key = 57; break;
	default: key = 76; break;
	}
	chars[i] = (char) (chars[i] ^ key);
	}
	return new String(chars).intern();
}

}
