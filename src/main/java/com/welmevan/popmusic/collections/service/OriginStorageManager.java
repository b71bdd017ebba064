/*
 * Runs one background schedule that fetches the storage configuration and copies its origin host,
 * its second host and its supported folders into ServerConfig. restart() and stop() replace or
 * cancel that schedule while holding the instance lock.
 */
package com.welmevan.popmusic.collections.service;

import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.loader.ServerConfig;
import com.welmevan.popmusic.collections.model.OriginStorage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Asks the server which storage hosts to use, now and every 30 minutes, and hands the answer to
 * ServerConfig. It runs on its own thread, so restart() may be called from any thread.
 */
public class OriginStorageManager {
    private static final long PERIOD_MINUTES = 30;
    private static OriginStorageManager instance;
    /**
     * A daemon thread, so a pending refresh does not keep the process alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "OriginStorageManager");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> task;

    /**
     * Created lazily. The class lock makes concurrent first calls share one instance.
     */
    public static synchronized OriginStorageManager getInstance() {
        if (instance == null) {
            instance = new OriginStorageManager();
        }
        return instance;
    }

    /**
     * Cancels any earlier schedule first, so at most one refresh loop runs at a time. Delay 0 runs
     * the first refresh at once. Each later run starts 30 minutes after the previous one ends.
     */
    public synchronized void restart() {
        stop();
        task = executor.scheduleWithFixedDelay(OriginStorageManager::refresh, 0, PERIOD_MINUTES, TimeUnit.MINUTES);
    }

    public synchronized void stop() {
        if (task != null) {
            // false lets a refresh that is already running finish. Only future runs are dropped.
            task.cancel(false);
            task = null;
        }
    }

    /**
     * A null answer leaves the earlier ServerConfig values in place.
     */
    static void refresh() {
        OriginStorage storage = ContentRepository.getOriginStorage();
        if (storage != null) {
            ServerConfig.getInstance().setAlternateDomain(storage.getStorageOrigin())
                    .setNhacchuongDomain(storage.getStorageNCVN())
                    .setSupportedFolders(storage.getFolderSupport());
        }
    }
}
