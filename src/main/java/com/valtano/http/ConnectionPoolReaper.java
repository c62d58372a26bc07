package com.valtano.http;

import com.valtano.util.Util;

/**
 * Background thread that waits until the pool's next run time and then runs
 * the pool's cleaner, until there is nothing left to do or the pool is shut
 * down.
 */
class ConnectionPoolReaper extends Thread
{
    final ConnectionPool pool;

    ConnectionPoolReaper(final ConnectionPool pool)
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
            // The time of the next run, 0 if none
            long nextRunTime = 0;

            while (true)
            {
                // We need to determine if we must schedule another run
                // after outside of the synchronization block, gethering
                // information inside of synchronization block
                boolean schedule = false;
                synchronized (ConnectionPool.lock(pool))
                {
                    if (nextRunTime != 0)
                    {
                        ConnectionPool.setNextRunTime(pool, nextRunTime);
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
                    nextRunTime = ConnectionPool.getCleaner(pool).closeIdleConnections();
                }
                else
                {
                    // Nothing to schedule
                    nextRunTime = 0;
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
      /*  0 */decrypt(toChars("\u0028\u0014\u003e\u0053\u0025\u0070\u005d\u0027\u0055\u006c")),
      /*  1 */decrypt(toChars("\u0056\u0051\u0028\u0042\u0029\u0076\u0014\u003a\u0051\u0024\u0061\u0050\u003c\u005e\u0029\u0060\u0014\u0020\\\u006c\u0070\\\u002c\u0012\u003c\u0065\u0047\u003d\u001e\u006c\u0069\u0047\u0073\u0012")),
      /*  2 */decrypt(toChars("\u0056\u0051\u0028\u0042\u0029\u0076\u0014\u003e\u005d\u0027\u0061\u005a\u0069\u0047\u003c\u0024\u0055\u003d\u0012")),
      /*  3 */decrypt(toChars("\u004a\u005b\u0069\u0040\u0039\u006a\u0014\u003a\u0051\u0024\u0061\u0050\u003c\u005e\u0029\u0060\u0018\u0069\u0046\u0024\u0061\u0014\u003b\u0057\u002d\u0074\u0051\u003b\u0012\u0029\u007c\u005d\u003d\u0041")),
      /*  4 */decrypt(toChars("\u0054\u005b\u0026\u005e\u006c\u0077\\\u003c\u0046\u006c\u0060\u005b\u003e\\\u0060\u0024\u0040\u0021\u0057\u006c\u0076\u0051\u0028\u0042\u0029\u0076\u0014\u002c\u004a\u0025\u0070\u0047")),
      /*  5 */decrypt(toChars("\u0028\u0014\u002d\u0057\u0020\u0070\u0055\u0069")),
      /*  6 */decrypt(toChars("\u0056\u0051\u0028\u0042\u0029\u0076\u0014\u003a\u0046\u002d\u0076\u0040\u003a\u0008\u006c\u006a\u0051\u0031\u0046\u006c\u0076\u0041\u0027\u0012\u002d\u0070\u0014")),
      /*  7 */decrypt(toChars("\u004d\u0050\u0025\u0057\u000f\u006b\u005a\u0027\u0057\u002f\u0070\u005d\u0026\\\u001e\u0061\u0055\u0039\u0057\u003e")),
      /*  8 */decrypt(toChars("\u0028\u0014\u0027\u005d\u003b\u0024")),
      /*  9 */decrypt(toChars("\u0056\u0051\u0028\u0042\u0029\u0076\u0014\u0020\\\u0038\u0061\u0046\u003b\u0047\u003c\u0070\u0051\u002d")),
      /* 10 */decrypt(toChars("\u004a\u0051\u0031\u0046\u006c\u0076\u0041\u0027\u0012\u002d\u0070\u0014")),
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
