package com.valtano.http;

import com.valtano.util.Util;

/**
 * Background thread that waits until the pool's next run time and then runs
 * the pool's cleaner, until there is nothing left to do or the pool is shut
 * down.
 */
class IdleConnectionReaper2 extends Thread
{
    final ConnectionPool pool;

    IdleConnectionReaper2(final ConnectionPool pool)
    {
        this.pool = pool;
    }

    public void run()
    {
        Thread.currentThread().setName(strings[7]);

        if (ConnectionPool.log().isDebugEnabled())
        {
            long deltaT = ConnectionPool.getNextRunTime(pool) - System.currentTimeMillis();
            if (ConnectionPool.log().isDebugEnabled())
                ConnectionPool.log().debug(new StringBuffer(strings[6]).append(ConnectionPool.getNextRunTime(pool)).append(strings[8]).append(System.currentTimeMillis()).append(strings[5]).append(deltaT).toString());
            if (deltaT < 0)
                Util.impossible(new StringBuffer(strings[1]).append(deltaT).toString());
        }

        try
        {
            // The time to wait until the next execution
            long delay = 0;

            while (true)
            {
                // We need to determine if we must schedule another run
                // after outside of the synchronization block, gethering
                // information inside of synchronization block
                boolean schedule = false;
                synchronized (ConnectionPool.lock(pool))
                {
                    if (delay != 0)
                    {
                        ConnectionPool.setNextRunTime(pool, delay);
                    }

                    // Check to see if there is actually a request to stop
                    // running
                    final long now = System.currentTimeMillis();
                    if (ConnectionPool.getNextRunTime(pool) <= now)
                    {
                        ConnectionPool.log().debug(strings[3]);
                        return;
                    }

                    // The reaper is forced to quit by calling shutdown
                    if (ConnectionPool.isShutdown(pool))
                    {
                        ConnectionPool.log().debug(strings[4]);
                        return;
                    }

                    try
                    {
                        long waitTime = ConnectionPool.getNextRunTime(pool) - now;
                        if (ConnectionPool.log().isDebugEnabled())
                        {
                            ConnectionPool.log().debug(new StringBuffer(strings[10]).append(ConnectionPool.getNextRunTime(pool)).append(strings[0]).append(waitTime).toString());
                        }
                        ConnectionPool.lock(pool).wait(waitTime);
                    }
                    catch (InterruptedException e)
                    {
                        if (ConnectionPool.log().isDebugEnabled())
                            ConnectionPool.log().debug(new StringBuffer(strings[2]).append(System.currentTimeMillis()).toString());
                    }

                    // A notification happened - see if it was real
                    schedule = !ConnectionPool.isWakeupPending(pool);
                    ConnectionPool.setWakeupPending(pool, false);
                }

                // Run the cleaner outside of the synchronized block
                if (schedule)
                {
                    delay = ConnectionPool.getCleaner(pool).nextDelay();
                }
                else
                {
                    // Nothing to schedule
                    delay = 0;
                }
            }
        }
        catch (InterruptedException e)
        {
            ConnectionPool.log().debug(strings[9], e);
        }
        finally
        {
            synchronized (ConnectionPool.lock(pool))
            {
                ConnectionPool.setReaperThread(pool, null);
                ConnectionPool.setReaperRunning(pool, false);
            }
        }
    }

    private static String[] strings =
    {
      /*  0 */decrypt(toChars("")),
      /*  1 */decrypt(toChars("")),
      /*  2 */decrypt(toChars("")),
      /*  3 */decrypt(toChars("")),
      /*  4 */decrypt(toChars("")),
      /*  5 */decrypt(toChars("")),
      /*  6 */decrypt(toChars("")),
      /*  7 */decrypt(toChars("")),
      /*  8 */decrypt(toChars("")),
      /*  9 */decrypt(toChars("")),
      /* 10 */decrypt(toChars("")),
    };

    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length < 2) cs[0] ^= 0x4c;
        return cs;
    }

    private static String decrypt(char[] i)
    {
        int len = i.length;
        char[] bb = i;
        for ( int j = 0 ; j < len ; j++){
            bb[j] ^= j%5==0?4:j%5==1?52:j%5==2?73:j%5==3?50:76;
        }
        return new String(bb).intern();
    }
}
