/*
 * Every public method, static or on a TagLogger, ends in write, which settles the throwable,
 * builds the message with format, appends the stack trace and prints it with Log.println at the
 * given priority. The class keeps no state; each tag call makes a new TagLogger, and a null tag
 * falls back to the default one.
 */
package com.melnotia.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The app's logger. The static methods write under the default tag; tag(tag) gives a
 * logger that writes under its own tag. Messages are format strings with optional arguments; a
 * Throwable passed as the last argument is logged with its stack trace.
 */
public class Logger {
    private static final String DEFAULT_TAG = "Kito";

    public static TagLogger tag(String tag) {
        return new TagLogger(tag);
    }

    /**
     * log and info both write at INFO.
     */
    public static void log(String format, Object... args) {
        write(Log.INFO, DEFAULT_TAG, null, format, args);
    }

    public static void debug(String format, Object... args) {
        write(Log.DEBUG, DEFAULT_TAG, null, format, args);
    }

    public static void debug(Throwable throwable, String format, Object... args) {
        write(Log.DEBUG, DEFAULT_TAG, throwable, format, args);
    }

    public static void info(String format, Object... args) {
        write(Log.INFO, DEFAULT_TAG, null, format, args);
    }

    public static void error(Throwable throwable) {
        // A null format and no arguments give an empty message, so only the stack trace is
        // printed.
        write(Log.ERROR, DEFAULT_TAG, throwable, null);
    }

    public static void error(Throwable throwable, String format, Object... args) {
        write(Log.ERROR, DEFAULT_TAG, throwable, format, args);
    }

    public static void error(String format, Object... args) {
        write(Log.ERROR, DEFAULT_TAG, null, format, args);
    }

    static void write(int priority, String tag, Throwable throwable, String format, Object... args) {
        // An explicit throwable wins; otherwise a Throwable at the end of the arguments is taken,
        // and it still stays among the format's arguments. For error("load %s failed", url, ex)
        // the message is "load <url> failed" plus the trace, since String.format ignores surplus
        // arguments.
        if (throwable == null && args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            throwable = (Throwable) args[args.length - 1];
        }
        String message = format(format, args);
        if (throwable != null) {
            // An empty message would leave a blank first line, so the trace stands alone.
            message = message.isEmpty() ? Log.getStackTraceString(throwable)
                    : message + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, message);
    }

    /**
     * A message with no arguments is taken as it is, so a literal '%' in it does no harm. A
     * format that does not fit its arguments is logged raw, followed by the arguments.
     */
    static String format(String format, Object... args) {
        if (format == null) {
            return "";
        }
        // args is only null when a caller passes a null array explicitly.
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            // Uses the default locale, so numbers may format differently on different devices.
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            // For format("%d", "x") the conversion fails and the result is "%d x".
            StringBuilder sb = new StringBuilder(format);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    /**
     * A logger bound to one tag.
     */
    public static class TagLogger {
        /**
         * May be null; write then uses the default tag.
         */
        private final String mTag;

        TagLogger(String tag) {
            mTag = tag;
        }

        public void log(String format, Object... args) {
            write(Log.INFO, mTag, null, format, args);
        }

        public void log(Throwable throwable, String format, Object... args) {
            write(Log.INFO, mTag, throwable, format, args);
        }

        public void verbose(String format, Object... args) {
            write(Log.VERBOSE, mTag, null, format, args);
        }

        public void d(String format, Object... args) {
            write(Log.DEBUG, mTag, null, format, args);
        }

        public void d(Throwable throwable, String format, Object... args) {
            write(Log.DEBUG, mTag, throwable, format, args);
        }

        public void info(String format, Object... args) {
            write(Log.INFO, mTag, null, format, args);
        }

        public void info(Throwable throwable, String format, Object... args) {
            write(Log.INFO, mTag, throwable, format, args);
        }

        public void warn(String format, Object... args) {
            write(Log.WARN, mTag, null, format, args);
        }

        /**
         * Logs only the stack trace, at WARN.
         */
        public void warn(Throwable throwable) {
            write(Log.WARN, mTag, throwable, null);
        }

        public void warn(Throwable throwable, String format, Object... args) {
            write(Log.WARN, mTag, throwable, format, args);
        }

        public void error(String format, Object... args) {
            write(Log.ERROR, mTag, null, format, args);
        }

        public void error(Throwable throwable) {
            write(Log.ERROR, mTag, throwable, null);
        }

        public void error(Throwable throwable, String format, Object... args) {
            write(Log.ERROR, mTag, throwable, format, args);
        }
    }
}
