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
    private static final Log reaperLog = LogFactory.getLog(xorDecode(toXorChars("\u007c\u0060\u0064\u0053\u003c\u007e\u0063\u007d\u001c\u0024\u0070\u0021\u0061\u0009\u003e\u006f\u0021\u007b\u0018\u002b\u007b\u006a\u007b")));

    /**
     * How long to wait for a connection in the queue before the thread ends.
     */
    static final int IDLE_TIMEOUT_MS = 5 * 1000;

    /**
     * Connection whose queued requests this thread closes.
     */
    HttpConnection connection = null;

    /**
     * Manager that is notified when this thread ends.
     */
    HttpConnectionManager manager = null;

    /**
     * @param connection
     * @param manager
     */
    public IdleConnectionReaper(HttpConnection connection, HttpConnectionManager manager)
    {

        this.connection = connection;
        this.connection.reader = this;
        this.manager = manager;

        setDaemon(true);
        setName(new StringBuffer(messages[0]).append(this.connection).toString());

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public void run()
    {

        BlockingQueue requests = connection.connectionQueue;
        HttpURLConnection request = null;

        if (reaperLog.isDebugEnabled())
            reaperLog.debug(messages[6]);

        try
        {

            // Block until the idle timeout is reached
            while (true)
            {
                // Take requests from the queue until none arrives
                // within the idle timeout.
                Object next = requests.poll(IDLE_TIMEOUT_MS, TimeUnit.MILLISECONDS);

                if (next == null)
                {
                    // Timed out; check again while holding the manager lock
                    synchronized (manager)
                    {
                        next = requests.poll();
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

                request = (HttpURLConnection)next;
                if (connectionLog.isDebugEnabled())
                    connectionLog.debug(new StringBuffer(messages[1]).append(connection).toString());
                if (!request.isClosed())
                {
                    while (!request.tryClose())
                    {
                        if (connectionLog.isDebugEnabled())
                        {
                            connectionLog.debug(new StringBuffer(messages[3]).append(request)
                                .toString());
                        }
                    }
                }
                if (connectionLog.isDebugEnabled())
                    connectionLog.debug(new StringBuffer(messages[5]).append(connection).toString());
            } // while cycling through requests
        }

        catch (InterruptedException e)
        {
             if (reaperLog.isDebugEnabled())
             {
             reaperLog.debug(new StringBuffer()
                                .append(this).append(messages[7]).toString(),
                 e);
             }
        }

        catch (InterruptedIOException e)
        {
             if (reaperLog.isDebugEnabled())
             {
             reaperLog.debug(new StringBuffer()
                                .append(this).append(messages[7]).toString(),
                 e);
             }
        }

        finally
        {
            synchronized (manager)
            {
                manager.reaperExited(this.connection);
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
        xorDecode(toXorChars("\\\u0060\u0067\u0013\u002f\u007c\u007b\u0060\u0012\u0024\u004d\u006a\u0068\u0019\u002f\u006d\"")),
        xorDecode(toXorChars("\\\u0063\u0066\u000e\u0023\u0071\u0068\u0029\u001c\u006a\u006d\u006a\u007a\r\u0025\u0071\u007c\u006c\u005d\u0025\u0071\u002f")),
        xorDecode(toXorChars("\u003f\u0061\u0066\u005d\u0038\u007a\u007c\u0079\u0012\u0024\u006c\u006a\u0029\u0009\u0025\u003f\u006c\u0065\u0012\u0039\u007a\u002f\u006f\u0012\u0038\u003f")),
        xorDecode(toXorChars("\u004d\u006a\u007a\r\u0025\u0071\u007c\u006c\u005d\u0024\u0070\u007b\u0029\u0004\u002f\u006b\u002f\u006a\u0011\u0025\u006c\u006a\u006d\u0051\u006a\u006b\u007d\u0070\u0014\u0024\u0078\u002f\u0068\u001a\u002b\u0076\u0061\u0033\u005d")),
        xorDecode(toXorChars("\u003f\u006a\u0071\u0014\u003e\u006c\u0035")),
        xorDecode(toXorChars("\\\u0063\u0066\u000e\u002f\u007b\u002f\u0068\u005d\u0038\u007a\u007c\u0079\u0012\u0024\u006c\u006a\u0029\u0012\u0024\u003f")),
        xorDecode(toXorChars("\u004d\u006a\u0068\u0019\u002f\u006d\u002f\u007d\u0015\u0038\u007a\u006e\u006d\u005d\u0039\u006b\u006e\u007b\u0009\u002f\u007b")),
        xorDecode(toXorChars("\u003f\u0066\u0067\u0009\u002f\u006d\u007d\u007c\r\u003e\u007a\u006b")),
        xorDecode(toXorChars("\u003f\u0062\u007a")),
    };
}
