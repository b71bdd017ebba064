package com.welmevan.popmusic.collections.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welmevan.popmusic.collections.notify.NotifyHandler;

/**
 * Below Android M the main screen starts this service to schedule the notifications.
 */
public class NotifyService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotifyHandler.scheduleNotify(getApplicationContext());
        // This stops only for this start id, so a newer start request keeps the service running.
        // Not sticky: once killed, it is not restarted without a new start.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
