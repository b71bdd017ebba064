/*
 * Keeps notification jobs in JobScheduler. scheduleNotify(Context) sets up the two recurring jobs,
 * and only if notifications are enabled. scheduleNotify(Notify) and refreshNotifications queue
 * one-off jobs for single notifications and skip ids already in the stored sent set.
 * onNotificationSent adds an id to that set.
 */
package com.welmevan.popmusic.collections.notify;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.common.ContextInitializer;
import com.welmevan.popmusic.collections.model.Notify;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.tracking.Analytics;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Schedules the notification jobs: a periodic fetch from the notification server, a daily refresh
 * from the bundled notifications, and one job per notification at its time of day. An id once
 * sent is not shown again.
 */
public class NotifyHandler {
    /**
     * Fixed job ids. JobScheduler replaces a pending job that has the same id, so calling
     * scheduleNotify again does not stack duplicate recurring jobs.
     */
    static final int ONLINE_JOB_ID = 1001;
    static final int REFRESH_JOB_ID = 1002;
    /**
     * Preference key for the set of notification ids that have already been shown.
     */
    private static final String SENT_IDS = "sent_notify_ids";

    public static void setEnabled(boolean enabled) {
        SettingsStore.getInstance().setNotifyEnabled(enabled);
    }

    public static void scheduleNotify(Context context) {
        // Returns early without cancelling any job that was scheduled before.
        if (!SettingsStore.getInstance().isNotifyEnabled()) {
            return;
        }
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // Runs every 12 hours, and only when some network is available.
        scheduler.schedule(new JobInfo.Builder(ONLINE_JOB_ID, new ComponentName(context, NotificationOnlineJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(TimeUnit.HOURS.toMillis(12)).build());
        // Runs every 24 hours and needs no network.
        scheduler.schedule(new JobInfo.Builder(REFRESH_JOB_ID, new ComponentName(context, NotificationJobService.class))
                .setPeriodic(TimeUnit.HOURS.toMillis(24)).build());
    }

    /** Schedules the notification at the next occurrence of its "HH:mm" time, or in a minute. */
    public static void scheduleNotify(Notify notify) {
        Context context = MainApplication.getInstance();
        // Does nothing for a null notification, a null id, or an id that is already in the sent
        // set.
        if (notify == null || notify.getId() == null || getSentIds().contains(notify.getId())) {
            return;
        }
        // The "ntfJob" flag and the notification's text form travel with the job, so the job can
        // tell this run apart from the daily refresh.
        PersistableBundle extras = new PersistableBundle();
        extras.putBoolean("ntfJob", true);
        extras.putString("ntfJobInfo", notify.toString());
        long delay = delayUntil(notify.getTime(), Calendar.getInstance());
        // The job id comes from the notification id's hashCode, so rescheduling the same
        // notification replaces its pending job. The job may run up to one hour after the delay.
        context.getSystemService(JobScheduler.class).schedule(new JobInfo.Builder(notify.getId().hashCode(),
                new ComponentName(context, NotificationJobService.class))
                .setMinimumLatency(delay).setOverrideDeadline(delay + TimeUnit.HOURS.toMillis(1))
                .setExtras(extras).build());
    }

    /** Schedules the bundled notifications of the user's country. */
    public static void refreshNotifications(Context context) {
        for (Notify notify : ContextInitializer.loadNotifications(context)) {
            scheduleNotify(notify);
        }
    }

    /**
     * Reads a copy of the sent set, adds the id and writes the whole set back. A duplicate id
     * leaves the set unchanged.
     */
    public static void onNotificationSent(Context context, String id, String type) {
        Set<String> sent = getSentIds();
        sent.add(id);
        SettingsStore.getInstance().putStringSet2(SENT_IDS, sent);
        Analytics.getInstance().logEvent("e3_notify_sent_" + type);
    }

    /**
     * Returns a new HashSet, so adding to it does not change the set the store returned.
     */
    static Set<String> getSentIds() {
        return new HashSet<>(SettingsStore.getInstance().getStringSet(SENT_IDS));
    }

    /**
     * Example: now is 20:30:15 and time is "08:00". Today at 08:00:00 is not after now, so the
     * target moves to tomorrow and the delay is 11h29m45s. With "21:15" the delay is 44m45s. A
     * null or malformed time falls back to one minute.
     */
    static long delayUntil(String time, Calendar now) {
        try {
            String[] parts = time.split(":");
            Calendar at = (Calendar) now.clone();
            at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
            at.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
            at.set(Calendar.SECOND, 0);
            // A target equal to now also moves forward a day, so the delay is always positive.
            if (!at.after(now)) {
                at.add(Calendar.DAY_OF_YEAR, 1);
            }
            return at.getTimeInMillis() - now.getTimeInMillis();
        } catch (RuntimeException e) {
            return TimeUnit.MINUTES.toMillis(1);
        }
    }
}
