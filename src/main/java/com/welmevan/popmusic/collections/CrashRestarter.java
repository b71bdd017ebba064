/*
 * Process-wide uncaught-exception handler that records the throwable to Crashlytics and relaunches
 * MainActivity with a "restart" extra in a new, cleared task. It launches once right away and once
 * more through an AlarmManager alarm 800 ms later. In every case, even if reporting or launching
 * throws, it ends the process with exit status 2.
 */
package com.welmevan.popmusic.collections;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashRestarter implements Thread.UncaughtExceptionHandler {

    public CrashRestarter(Thread.UncaughtExceptionHandler defaultHandler) {
    }

    public void uncaughtException(Thread thread, Throwable exception) {
        try {
            FirebaseCrashlytics.getInstance().recordException(exception);
            Application app = MainApplication.getInstance();
            if (app != null) {
                Context applicationContext = app.getApplicationContext();
                Intent intent = new Intent(applicationContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("restart", "true");
                app.getApplicationContext().startActivity(intent);
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager mgr = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
                // RTC uses wall-clock time and does not wake the device, so the alarm fires 800 ms
                // after now, or later if the device is asleep.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 800, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the process exits even when recording or relaunching throws.
            System.exit(2);
        }
    }
}
