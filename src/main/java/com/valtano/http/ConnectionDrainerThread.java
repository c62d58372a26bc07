package com.valtano.http;

import com.valtano.util.LogUtils;

import java.io.InterruptedIOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thread that takes connections from the manager's queue and drains them.
 * It exits when nothing is available after waiting IDLE_TIMEOUT.
 */
public class ConnectionDrainerThread extends Thread
{

    /** Log object for this class. */
    private static final Log threadLog = LogUtils.makeLogger();
 
    private static final Log log = LogFactory.getLog(decrypt(toChars("\u0049\u0013\u007e\u0037\u000b\u004b\u0010\u0067\u0078\u0013\u0045\u0052\u007b\u006d\u0009\u005a\u0052\u0077\u006b\u001c\u0043\u0012\u0076\u006b")));

    static final int        IDLE_TIMEOUT = 5000;

    private static int      threadCount = 0;

    HttpConnectionManager     manager;

    public ConnectionDrainerThread(HttpConnectionManager manager)
    {
        this.manager = manager;
        setDaemon(true);
        setName(new StringBuffer(strings[0]).append(threadCount++).toString()); //$NON-NLS-1$
    }

    public void run()
    {
        java.util.concurrent.BlockingQueue queue = manager.drainQueue;

        if (log.isDebugEnabled()) {
            log.debug(strings[2]);
        }
        try {
            for (;;) {
                HttpURLConnection conn = (HttpURLConnection)queue.poll(IDLE_TIMEOUT,
                                                                    java.util.concurrent.TimeUnit.MILLISECONDS);
                if (conn == null) { // Maybe have the last check
                    synchronized (manager) {
                        conn = (HttpURLConnection)queue.poll();
                        if (conn == null) {
                            // At this point, nothing is available, the thread dies
                            if (log.isDebugEnabled()) {
                                log.debug(new StringBuffer().append(this).append(strings[5]).append(strings[7]).append(IDLE_TIMEOUT).append(strings[3]).toString());
                            }
                            return;
                        }
                    }
                }

                // Found a connection - drain it
                while (!conn.drain()) {
                    if (threadLog.isDebugEnabled()) {
                        threadLog.debug(new StringBuffer(strings[1]).append(conn).toString());
                    }
                }
            }
        } catch (InterruptedException e) {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append(this).append(strings[6]).toString(), e);
            }
        } catch (InterruptedIOException e) {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append(this).append(strings[6]).toString(), e);
            }
        } finally {
            // Tell the manager this thread is exiting
            if (log.isDebugEnabled()) {
                log.debug(strings[4]);
            }
            manager.drainerExited();
        }

    }
    
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) cs[0] ^= 0x7d;
        return cs;
    }

    private static String decrypt(char[] i)
    {
        int len = i.length;
        char[] bb = i;
        for ( int j = 0 ; j < len ; j++){
            bb[j] ^= j%5==0?42:j%5==1?124:j%5==2?19:j%5==3?25:125;
        }
        return new String(bb).intern();
    }

    private static String[] strings =
    {
      /* 0 */ decrypt(toChars("\u0069\u0013\u007d\u0077\u0018\u0049\u0008\u007a\u0076\u0013\u006e\u000e\u0072\u0070\u0013\u004f\u000e\u003e")), 
      /* 1 */ decrypt(toChars("\u0069\u0013\u007d\u0077\u0018\u0049\u0008\u007a\u0076\u0013\n\u0012\u007c\u006d\u005d\u0053\u0019\u0067\u0039\u0019\u0058\u001d\u007a\u0077\u0018\u004e\u0050\u0033\u006d\u000f\u0053\u0015\u007d\u007e\u005d\u004b\u001b\u0072\u0070\u0013\u0010\\")), 
      /* 2 */ decrypt(toChars("\u006e\u000e\u0072\u0070\u0013\u004f\u000e\u0033\u006d\u0015\u0058\u0019\u0072\u007d\u005d\u0059\u0008\u0072\u006b\u0009\u004f\u0018")), 
      /* 3 */ decrypt(toChars("\n\u0011\u0060")), 
      /* 4 */ decrypt(toChars("\u006e\u000e\u0072\u0070\u0013\u004f\u000e\u0033\u006d\u0015\u0058\u0019\u0072\u007d\u005d\u004f\u0004\u007a\u006d\u0014\u0044\u001b")), 
      /* 5 */ decrypt(toChars("\n\u0019\u006b\u0070\u0009\u0059\u0046")), 
      /* 6 */ decrypt(toChars("\n\u0015\u007d\u006d\u0018\u0058\u000e\u0066\u0069\u0009\u004f\u0018")), 
      /* 7 */ decrypt(toChars("\n\u0012\u007c\u006d\u0015\u0043\u0012\u0074\u0039\u0009\u0045\\\u0077\u006b\u001c\u0043\u0012\u0033\u007f\u0012\u0058\\")), 
    };

} // End ConnectionDrainerThread
