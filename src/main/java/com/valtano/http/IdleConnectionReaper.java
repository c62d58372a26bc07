package com.valtano.http;

import com.valtano.util.LogUtils;

import java.io.InterruptedIOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A thread dedicated to handling idle connections.
 * 
 */
public class IdleConnectionReaper extends Thread
{

    private static final int[] keys = new int[] {
        31,
        15,
        9,
        125,
        74,
    };

    /**
     * Commons Logging interface.
     */
    private static final Log connectionLog = LogUtils.makeLogger();

    /**
     * Custom log category for debugging this thread.
     */
    private static final Log reaperLog = LogFactory.getLog(xorDecode(toXorChars("")));

    /**
     * How long to wait for a connection in the queue before the thread ends.
     */
    static final int IDLE_TIMEOUT_MS = 5 * 1000;

    /**
     * Connection pool for which we reap resources.
     */
    HttpConnection pool = null;

    /**
     * Manager that is notified when this thread ends.
     */
    HttpConnectionManager manager = null;

    /**
     * @param pool
     * @param manager
     */
    public IdleConnectionReaper(HttpConnection pool, HttpConnectionManager manager)
    {

        this.pool = pool;
        this.pool.reader = this;
        this.manager = manager;

        setDaemon(true);
        setName(new StringBuffer(messages[0]).append(this.pool).toString());

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public void run()
    {

        BlockingQueue connections = pool.connectionQueue;
        HttpURLConnection connectionToResuscitate = null;

        if (reaperLog.isDebugEnabled())
            reaperLog.debug(messages[6]);

        try
        {

            // Block until the idle timeout is reached
            while (true)
            {
                // Take connections from the queue until none arrives
                // within the idle timeout.
                Object next = connections.poll(IDLE_TIMEOUT_MS, TimeUnit.MILLISECONDS);

                if (next == null)
                {
                    // Timed out; check again while holding the manager lock
                    synchronized (manager)
                    {
                        next = connections.poll();
                        if (next == null)
                        {
                            if (reaperLog.isDebugEnabled())
                                reaperLog.debug(new StringBuffer().append(this).append(messages[4]).append(
                                                                                                           messages[2])
                                    .append(IDLE_TIMEOUT_MS).append(messages[8])
                                    .toString());
                            // Nothing left to handle, the thread ends
                            return;
                        }
                    }
                }

                connectionToResuscitate = (HttpURLConnection)next;
                if (connectionLog.isDebugEnabled())
                    connectionLog.debug(new StringBuffer(messages[1]).append(pool).toString());
                if (!connectionToResuscitate.isClosed())
                {
                    while (!connectionToResuscitate.tryClose())
                    {
                        if (connectionLog.isDebugEnabled())
                        {
                            connectionLog.debug(new StringBuffer(messages[3]).append(connectionToResuscitate)
                                .toString());
                        }
                    }
                }
                if (connectionLog.isDebugEnabled())
                    connectionLog.debug(new StringBuffer(messages[5]).append(pool).toString());
            } // while cycling through connections
        }

        catch (InterruptedException ignored)
        {
             if (reaperLog.isDebugEnabled())
             {
             reaperLog.debug(new StringBuffer()
                                .append(this).append(messages[7]).toString(),
                 ignored);
             }
        }

        catch (InterruptedIOException ignored)
        {
             if (reaperLog.isDebugEnabled())
             {
             reaperLog.debug(new StringBuffer()
                                .append(this).append(messages[7]).toString(),
                 ignored);
             }
        }

        finally
        {
            synchronized (manager)
            {
                manager.reaperExited(this.pool);
            }
        }
    }

    private final static String xorDecode(char[] str) {
        for (int i = 0, n = str.length; i < n; i++) {
            str[i] = (char) (str[i] ^ keys[i % keys.length]);
        }
        return new String(str).intern();
    }

    private static char[] toXorChars(String str) {
        final char[] xorChars = str.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 0x4a);
        }
        return xorChars;
    }
    
    /**
     * The message constants we use in this file.
     */
    private static String[] messages = new String[]
    {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };
}
