/*
 * Catches uncaught exceptions from any thread, writes them to the crash log through
 * CrashLogWriter, then passes them to the handler installed before it. Creating the single
 * instance through getInstance is what registers it.
 */
package app.crash;

import app.util.Logger;

import android.content.Context;

/**
 * @Description: Crash异常拦截
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // CrashHandler单例模式
    private static volatile CrashHandler instance;

    private Context appContext;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private CrashLogWriter logWriter;

    private CrashHandler(Context context) {
        appContext = context.getApplicationContext();

        // The previous default handler is saved before being replaced, so crashes still reach it
        // afterwards.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        logWriter = new CrashLogWriter(context);
    }

    public static CrashHandler getInstance(Context context) {
        // Double-checked locking on the volatile field; only the first caller's context is used
        // and later contexts are ignored.
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null)
                    instance = new CrashHandler(context);
            }
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        Logger.error("测试", "错误截取到了吗");

        try {
            if (logWriter != null)
                logWriter.writeLog(ex);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The finally block passes the exception on even when writing the log throws.
            if (defaultHandler != null)
                defaultHandler.uncaughtException(thread, ex);
            else
                ex.printStackTrace();
        }
    }
}
