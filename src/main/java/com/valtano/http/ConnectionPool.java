/*
 * Holds the state that schedule, called by the manager, shares with the ConnectionPoolReaper
 * thread, which reaches the private fields through the static accessors below. schedule changes
 * the fields under lock, and the reaper reads and clears them under the same lock. schedule either
 * starts a single daemon reaper or, when one is running, moves its target time earlier and wakes
 * it. The reaper clears reaperRunning as it exits, so the next schedule starts a new thread.
 */
package com.valtano.http;

import com.valtano.util.LogUtils;

import org.apache.commons.logging.Log;

/**
 * The schedule of the background thread (ConnectionPoolReaper) that closes
 * the pooled connections of a manager once they were idle too long: the time
 * of its next run, its thread and the cleaner it runs.
 */
class ConnectionPool
{
    private static final Log log = LogUtils.makeLogger();

    private final Object lock = new Object();

    // Closes the idle connections and returns the time of its next run, 0 if none
    private final HttpConnectionManager cleaner;

    private long nextRunTime;
    private boolean shutdown;
    /**
     * Marks a notify that only moved the run time earlier, so the woken reaper waits again instead
     * of running the cleaner.
     */
    private boolean wakeupPending;
    private boolean reaperRunning;
    private Thread reaperThread;

    ConnectionPool(HttpConnectionManager cleaner)
    {
        this.cleaner = cleaner;
    }

    /**
     * Makes sure the cleaner runs at the given time or earlier, starting the
     * reaper thread if it isn't running.
     */
    void schedule(long runTime)
    {
        synchronized (lock)
        {
            // A later time is ignored while a reaper runs, because the cleaner returns its own
            // next run time. For example, with the reaper waiting for 5000, schedule(3000) lowers
            // the time to 3000 and wakes it, while schedule(8000) changes nothing.
            if (reaperRunning)
            {
                // Wake the reaper to wait for the earlier time
                if (runTime < nextRunTime)
                {
                    nextRunTime = runTime;
                    wakeupPending = true;
                    lock.notifyAll();
                }
                return;
            }
            nextRunTime = runTime;
            reaperRunning = true;
            reaperThread = new ConnectionPoolReaper(this);
            // As a daemon thread, the reaper does not keep the JVM running.
            reaperThread.setDaemon(true);
            reaperThread.start();
        }
    }

    static Log log()
    {
        return log;
    }

    static long getNextRunTime(ConnectionPool pool)
    {
        return pool.nextRunTime;
    }

    static void setNextRunTime(ConnectionPool pool, long time)
    {
        pool.nextRunTime = time;
    }

    static Object lock(ConnectionPool pool)
    {
        return pool.lock;
    }

    static boolean isShutdown(ConnectionPool pool)
    {
        return pool.shutdown;
    }

    static boolean isWakeupPending(ConnectionPool pool)
    {
        return pool.wakeupPending;
    }

    static void setWakeupPending(ConnectionPool pool, boolean pending)
    {
        pool.wakeupPending = pending;
    }

    static HttpConnectionManager getCleaner(ConnectionPool pool)
    {
        return pool.cleaner;
    }

    static void setReaperThread(ConnectionPool pool, Thread thread)
    {
        pool.reaperThread = thread;
    }

    static void setReaperRunning(ConnectionPool pool, boolean running)
    {
        pool.reaperRunning = running;
    }
}
