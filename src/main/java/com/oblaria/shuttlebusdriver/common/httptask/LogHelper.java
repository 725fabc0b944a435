/*
 * Formats messages with java.util.Formatter under a Chinese locale and writes them to the Android
 * log at debug priority, with one tag per method.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import android.util.Log;

import java.util.Formatter;
import java.util.Locale;

public class LogHelper {
    private static final String TAG_WARN = "bus_warn";
    private static final String TAG_INFO = "bus_info";
    private static final String TAG_DEBUG = "bus_debug";
    
    public static void debug(final String format, final Object... args) {
        final String s = new Formatter().format(Locale.CHINESE, format, args).toString();
        Log.d(TAG_DEBUG, s);
    }

    public static void warn(final String format, final Object... args) {
        final String s = new Formatter().format(Locale.CHINESE, format, args).toString();
        // warn and info also call Log.d, so only the tag, not the log level, sets them apart from
        // debug output.
        Log.d(TAG_WARN, s);
    }

    public static void info(final String format, final Object... args) {
        final String s = new Formatter().format(Locale.CHINESE, format, args).toString();
        Log.d(TAG_INFO, s);
    }
}
