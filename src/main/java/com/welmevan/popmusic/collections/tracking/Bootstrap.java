package com.welmevan.popmusic.collections.tracking;

/**
 * Start-up work of the process, run once from MainApplication.onCreate.
 */
public class Bootstrap {
    public static void start() {
    }
}
