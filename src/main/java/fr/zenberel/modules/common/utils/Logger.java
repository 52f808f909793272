package fr.zenberel.modules.common.utils;

import android.util.Log;

import java.util.Arrays;

/**
 * The app's log, under one tag. A message with arguments is formatted with String.format; a
 * throwable given as the first argument is logged with its stack trace.
 */
public class Logger {

    private static final String TAG = "Zenberel";

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args), throwable(args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args), throwable(args));
    }

    private static String format(String message, Object[] args) {
        // The throwable goes to Log as its own argument, so it is left out of the format
        // arguments. For example, warn("Failed %s", e, url) formats only url.
        if (throwable(args) != null) {
            args = Arrays.copyOfRange(args, 1, args.length);
        }
        // With no arguments the message is logged as is, so a '%' in it cannot make String.format
        // throw.
        return args.length == 0 ? message : String.format(message, args);
    }

    private static Throwable throwable(Object[] args) {
        return args.length > 0 && args[0] instanceof Throwable ? (Throwable) args[0] : null;
    }
}
