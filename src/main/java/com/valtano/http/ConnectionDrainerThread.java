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
 
    private static final Log log = LogFactory.getLog(decrypt(toChars("")));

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
                                log.debug(new StringBuffer().append(ConnectionDrainerThread.this).append(strings[5]).append(strings[7]).append(IDLE_TIMEOUT).append(strings[3]).toString());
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
                log.debug(new StringBuffer().append(ConnectionDrainerThread.this).append(strings[6]).toString(), e);
            }
        } catch (InterruptedIOException e) {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append(ConnectionDrainerThread.this).append(strings[6]).toString(), e);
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
      /* 0 */ decrypt(toChars("")), 
      /* 1 */ decrypt(toChars("")), 
      /* 2 */ decrypt(toChars("")), 
      /* 3 */ decrypt(toChars("")), 
      /* 4 */ decrypt(toChars("")), 
      /* 5 */ decrypt(toChars("")), 
      /* 6 */ decrypt(toChars("")), 
      /* 7 */ decrypt(toChars("")), 
    };

} // End ConnectionDrainerThread
