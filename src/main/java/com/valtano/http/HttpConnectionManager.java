/*
 * Hands each request a connection from a pool kept per route, and takes it back afterwards.
 * getConnection finds or creates the HostConnectionPool for the proxy, host, port and scheme, then
 * takes a pooled connection or makes a new one, which it opens outside the manager lock.
 * releaseConnection returns a connection and schedules the idle cleanup that closeIdleConnections
 * performs. Background reader threads and one drainer thread, fed by a bounded queue, are
 * restarted on exit while work remains. The manager's monitor guards the pool map, the thread
 * fields and the counters.
 */
package com.valtano.http;

import com.valtano.util.LogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.apache.commons.logging.Log;

/**
 * Hands out the connections to the hosts: a pooled one that is open and
 * usable, or a new one. Connections that are kept alive go back to the pool of
 * their host; those idle longer than the settings' timeout are closed in the
 * background. Also queues the requests answered in the background.
 */
public class HttpConnectionManager
{
  private final static Log logger = LogUtils.makeLogger();

  /**
   * Capacity of drainQueue; addRequest blocks once this many requests are waiting.
   */
  static final int QUEUE_SIZE = 100;

  HttpClientSettings settings;

  // Limits that apply to every request
  ConnectionLimits defaults = new ConnectionLimits();

  // Requests whose responses are read by the drainer thread
  BlockingQueue drainQueue = new ArrayBlockingQueue(QUEUE_SIZE);

  // Event counters, by event id; index 9 is the peak usage of a connection
  int[] stats = new int[14];

  // Observer of the bytes sent and received, null for none
  public ConnectionIOListener streamObserver;

  AtomicInteger connectRetries = new AtomicInteger();
  AtomicInteger requestRetries = new AtomicInteger();

  // The HostConnectionPool of each host, proxy and protocol
  private final Map pools = new HashMap();

  // The schedule of the thread that closes idle connections
  private final ConnectionPool idleConnections = new ConnectionPool(this);

  private ConnectionDrainerThread drainer;

  public HttpConnectionManager(HttpClientSettings settings)
  {
    this.settings = settings;
    defaults.maxAttempts = 20;
    // Registers this manager with its settings, so their connectionManager field points at the
    // manager built most recently for them.
    settings.setConnectionManager(this);
  }

  /**
   * Returns an open connection to the host for the request: a pooled one if
   * one is usable, else a new one.
   */
  HttpConnection getConnection(HttpURLConnection urlConn, String host, int port, boolean secure)
    throws IOException
  {
    String proxyHost = settings.proxyFor(host);
    int proxyPort = proxyHost == null ? -1 : settings.proxyPort;
    // With no proxy the key reads like "null:-1/h:80/false", with proxy p on 8080 for HTTPS
    // "p:8080/h:443/true", so direct and proxied connections to one host never share a pool.
    String key = proxyHost + ":" + proxyPort + "/" + host + ":" + port + "/" + secure;

    HttpConnection conn;
    synchronized (this)
    {
      // Lookup and creation run under the manager lock, so two threads can't each create a pool
      // for the same key.
      HostConnectionPool pool = (HostConnectionPool) pools.get(key);
      if (pool == null)
      {
        pool = new HostConnectionPool(this, host);
        pools.put(key, pool);
      }
      try
      {
        conn = pool.acquireFor(urlConn);
      }
      catch (InterruptedException e)
      {
        throw new InterruptedIOException(e.toString());
      }
      if (conn == null)
      {
        conn = new HttpConnection(proxyHost, proxyPort, host, port, secure, null);
        pool.markInUse(conn);
      }
    }

    if (logger.isDebugEnabled())
      logger.debug("Connection for " + urlConn.getUrlString() + ": " + conn);
    conn.setSoTimeout(urlConn.getReadTimeout());
    // Only a connection that never connected gets the timeout, socket factory and verifier; a
    // pooled one keeps those it was opened with, apart from the read timeout set just above.
    if (conn.state == HttpConnection.STATE_NEW)
    {
      conn.setConnectTimeout(urlConn.getConnectTimeout());
      conn.setSslSocketFactory(settings.socketFactory);
      conn.setHostnameVerifier(settings.hostnameVerifier);
      try
      {
        // Connecting happens outside the manager lock, so a slow connect doesn't hold up other
        // threads' lookups.
        conn.ensureConnected();
      }
      catch (IOException e)
      {
        // Removing the failed connection from its pool keeps it from being handed out later.
        closeConnection(conn);
        throw e;
      }
    }
    return conn;
  }

  /**
   * Puts the connection back into the pool of its host.
   */
  void releaseConnection(HttpConnection conn)
  {
    synchronized (this)
    {
      conn.touch();
      conn.hostPool.release(conn);
    }
    // With the default timeout of 14000 ms, a connection released at time T becomes due for
    // closing at T + 14000.
    idleConnections.schedule(conn.lastUseTime + settings.timeout);
  }

  /**
   * Takes the connection out of its pool and closes it.
   */
  void closeConnection(HttpConnection conn)
  {
    synchronized (this)
    {
      conn.hostPool.removeInUse(conn);
      conn.hostPool.removeAvailable(conn);
    }
    try
    {
      conn.close();
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * The cleaner run by ConnectionPoolReaper: closes the pooled connections
   * that were idle for the settings' timeout.
   * 
   * @return the time at which the next one is due, 0 if none is pooled
   */
  long closeIdleConnections() throws InterruptedException
  {
    long now = System.currentTimeMillis();
    long next = 0;
    List idle = new ArrayList();
    synchronized (this)
    {
      for (Iterator it = pools.values().iterator(); it.hasNext();)
      {
        Iterator conns = ((HostConnectionPool) it.next())._available.iterator();
        while (conns.hasNext())
        {
          HttpConnection conn = (HttpConnection) conns.next();
          // next keeps the earliest due time among the survivors: with one connection due 5 ms ago
          // and another due in 3000 ms, the first is closed and the second's due time is returned.
          long due = conn.lastUseTime + settings.timeout;
          if (due <= now)
          {
            conns.remove();
            idle.add(conn);
          }
          else if (next == 0 || due < next)
            next = due;
        }
      }
    }
    // Closing happens after the lock is released, so slow socket closes don't block getConnection.
    for (int i = 0; i < idle.size(); i++)
    {
      if (logger.isDebugEnabled())
        logger.debug("Closing idle connection " + idle.get(i));
      ((HttpConnection) idle.get(i)).close();
    }
    return next;
  }

  /**
   * Hands the request to the connection's reader thread, which closes its
   * response; starts the thread if it isn't running.
   */
  synchronized void closeInBackground(HttpConnection conn, HttpURLConnection urlConn)
  {
    conn.connectionQueue.offer(urlConn);
    // A connection gets at most one reader thread; while one is recorded, further requests only
    // join its queue.
    if (conn.reader == null)
      new IdleConnectionReaper(conn, this).start();
  }

  synchronized void reaperExited(HttpConnection conn)
  {
    conn.reader = null;
    // The restart covers a request offered after the exiting reader last checked the queue; both
    // methods hold the manager lock, so the check and the clearing can't interleave with
    // closeInBackground.
    if (!conn.connectionQueue.isEmpty())
      new IdleConnectionReaper(conn, this).start();
  }

  void addCount(AtomicInteger counter, int value)
  {
    counter.addAndGet(value);
  }

  synchronized void countEvent(int eventId)
  {
    // eventId must be below 14, the length of stats; a larger id throws
    // ArrayIndexOutOfBoundsException.
    stats[eventId]++;
  }

  void incrementStat(int statId)
  {
    countEvent(statId);
  }

  void handleEvent(int eventId)
  {
    countEvent(eventId);
  }

  /**
   * Queues the request for the drainer thread, which reads its response;
   * starts the thread if it isn't running.
   */
  void addRequest(HttpRequestConnection request) throws InterruptedException
  {
    // put runs before the manager lock is taken, so a full queue blocks only this caller.
    drainQueue.put(request);
    synchronized (this)
    {
      if (drainer == null)
      {
        drainer = new ConnectionDrainerThread(this);
        drainer.start();
      }
    }
  }

  void removeRequest(HttpRequestConnection request) throws IOException
  {
    drainQueue.remove(request);
  }

  /**
   * Sends the request again, on another connection, and queues it for the
   * drainer thread; the callback writes its body again.
   */
  void requeue(HttpRequestConnection request) throws InterruptedException, InterruptedIOException
  {
    request.requestOutput = null;
    request.sendRequestAsync();
  }

  synchronized void drainerExited()
  {
    drainer = null;
    // Same restart rule as reaperExited, for requests queued after the drainer stopped looking.
    if (!drainQueue.isEmpty())
    {
      drainer = new ConnectionDrainerThread(this);
      drainer.start();
    }
  }

  void notifyThread(Thread thread)
  {
    LockSupport.unpark(thread);
  }

  int getWaitingCount()
  {
    return drainQueue.size();
  }

  synchronized void releasedChanged(HttpConnection conn)
  {
    notifyAll();
  }

  synchronized void usageDecreased()
  {
    notifyAll();
  }

  /**
   * Closes the pooled connections, and with immediately those in use too.
   */
  void resetConnections(boolean immediately) throws InterruptedException
  {
    List hostPools;
    synchronized (this)
    {
      // The pools are copied under the lock and closed outside it, so closing can block without
      // holding the manager.
      hostPools = new ArrayList(pools.values());
    }
    for (int i = 0; i < hostPools.size(); i++)
      ((HostConnectionPool) hostPools.get(i)).closeConnections(immediately);
  }
}
