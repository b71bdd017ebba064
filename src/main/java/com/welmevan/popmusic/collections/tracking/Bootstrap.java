package com.welmevan.popmusic.collections.tracking;

import com.welmevan.popmusic.collections.CrashRestarter;

/**
 * Start-up work of the process, run once from MainApplication.onCreate: an uncaught crash restarts
 * the app through CrashRestarter.
 */
public class Bootstrap {
    public static void start() {
        // The handler installed before this one is handed to CrashRestarter rather than dropped.
        Thread.setDefaultUncaughtExceptionHandler(new CrashRestarter(Thread.getDefaultUncaughtExceptionHandler()));
    }
}
