/*
 * Keeps the application context in a static field for app-wide use and starts CrashHandler with it
 * when the process is created.
 */
package com.branevia.activity;

import app.crash.CrashHandler;

import android.app.Application;
import android.content.Context;

/**
 * 类描述：应用启动入口
 */
public class MyApplication extends Application
{

    public static Context appContext;

    @Override
    public void onCreate()
    {
        super.onCreate();
        appContext = getApplicationContext();
        CrashHandler.getInstance(appContext);
    }
}
