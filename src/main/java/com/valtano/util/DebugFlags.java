/*
 * Holds a single global mutable boolean flag, false until code sets it.
 */
package com.valtano.util;

public class DebugFlags
{
    public static boolean enabled = false;
}
