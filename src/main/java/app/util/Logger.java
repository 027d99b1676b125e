/*
 * Wraps android.util.Log behind a single threshold: each method prints only when logLevel is at or
 * below its own level, and error adds a fixed prefix to the tag. The conditional variants test the
 * caller's flag first and then pass through the same threshold.
 */
package app.util;

import android.util.Log;

/**
 * @description Log日志管理类，简单封装android.util.Log类，按logLevel控制输出的日志级别。
 * error日志的tag会加上"ITC---"前缀。
 */
public class Logger {

    /**
     * 级别低于debug，常用于输出一些比较详细的Log.
     * 常用于对程序非常详细的跟踪。
     */
    private final static int LEVEL_VERBOSE = 1,

            LEVEL_DEBUG = 2, LEVEL_INFO = 3, LEVEL_WARN = 4, LEVEL_ERROR = 5,
    /**
     * 不打印
     */
    LEVEL_NONE = 6;
    /**
     * 级别低于logLevel的日志不输出
     */
    public static int logLevel = LEVEL_VERBOSE;

    public static void verbose(String tag, String msg) {
        // With logLevel set to 4, warn and error print while verbose, debug and info are dropped;
        // 6 silences everything.
        if (logLevel <= LEVEL_VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (logLevel <= LEVEL_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logLevel <= LEVEL_INFO) {
            Log.i(tag, msg);
        }

    }

    public static void warn(String tag, String msg) {
        if (logLevel <= LEVEL_WARN) {
            Log.w(tag, msg);
        }

    }

    public static void error(String tag, String msg) {
        if (logLevel <= LEVEL_ERROR) {
            Log.e("ITC---" + tag, msg);
        }
    }

    public static void errorIf(boolean isTrue, String tag, String msg) {
        if (isTrue) error("ITC---" + tag, msg);
    }

    public static void errorIf(String tag, boolean isTrue, String msg) {
        if (isTrue) error("ITC---" + tag, msg);
    }

    /**
     * Both the flag and the debug threshold must pass.
     */
    public static void debugIf(boolean isTrue, String tag, String msg) {
        if (isTrue) debug(tag, msg);
    }
}
