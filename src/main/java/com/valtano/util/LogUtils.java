/*
 * Static helpers for logging setup. One finds the calling class to name a commons-logging logger;
 * the other lowers java.util.logging output when no configuration was supplied.
 */
package com.valtano.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helpers for commons-logging.
 */
public class LogUtils
{
    /**
     * This is a pure utility class, do not create an instance.
     */
    private LogUtils()
    {
    }

    /**
     * Returns the logger of the calling class.
     */
    public static Log makeLogger()
    {
        // RETAIN_CLASS_REFERENCE is required for getCallerClass, which here yields the class that
        // called makeLogger.
        Class caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
            .getCallerClass();
        return LogFactory.getLog(caller);
    }

    /**
     * Makes sure that logging starts with a configuration: when none was
     * given, only warnings and errors are shown.
     */
    public static void checkInitialLogging()
    {
        if (System.getProperty("java.util.logging.config.file") == null
            && System.getProperty("java.util.logging.config.class") == null)
        {
            // Only the root logger's level changes; a logger with its own level set keeps it.
            Logger.getLogger("").setLevel(Level.WARNING);
        }
    }
}
