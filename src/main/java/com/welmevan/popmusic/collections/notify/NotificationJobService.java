/*
 * Runs a scheduled job in one of two ways, chosen by the "ntfJob" boolean extra. Without it, the
 * job refreshes the notification schedule through NotifyHandler and ends at once. With it, a JSON
 * Notify taken from the "ntfJobInfo" extra is parsed on a thread-pool AsyncTask. The task then
 * either posts a notification that opens StartActivity or, for "open" types, acts straight away.
 * It finishes the job in onPostExecute and reports the notify back to NotifyHandler. A static
 * counter shared by every instance in the process drives the launcher badge.
 */
package com.welmevan.popmusic.collections.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.StartActivity;
import com.welmevan.popmusic.collections.tracking.Analytics;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.loader.HttpLoader;
import com.welmevan.popmusic.collections.model.Notify;
import com.welmevan.popmusic.collections.prefs.SettingsStore;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

public class NotificationJobService extends JobService {
    /**
     * Counts the notifications posted in this process and is used as the badge number. Nothing
     * here resets it.
     */
    private static int notificationCount;

    private static class ShowNotificationTask extends AsyncTask<String, Integer, Notify> {
        /**
         * The context is held weakly so the pending task does not keep it alive. Each use
         * re-checks it for null.
         */
        private WeakReference<Context> contextRef;
        private NotificationJobService service;
        private JobParameters jobParameters;

        public ShowNotificationTask(NotificationJobService service, Context context, JobParameters jobParameters) {
            this.contextRef = new WeakReference<>(context);
            this.service = service;
            this.jobParameters = jobParameters;
        }

        @Override
        protected Notify doInBackground(String... params) {
            try {
                // Runs on a worker thread, including any startActivity call made by
                // showNotification. Bad JSON or a null objectId on an "open" notify throws here.
                // The error is logged, and null is returned, so onPostExecute only finishes the
                // job.
                Context context = this.contextRef.get();
                if (context != null) {
                    Notify notify = new Gson()
                            .fromJson(params[0], Notify.getFlType());
                    this.service.showNotification(context, notify);
                    return notify;
                }
            } catch (Exception e) {
                AppLogger.logError(e, "Failed to send notification");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Notify notify) {
            super.onPostExecute(notify);
            // The job is done whether or not a notification was shown.
            this.service.jobFinished(this.jobParameters, false);
            if (notify == null) {
                return;
            }
            // NotifyHandler is told even when the notify was dropped for the hour or handled as
            // "open", because doInBackground returns it in either case.
            if (this.contextRef.get() != null) {
                NotifyHandler.onNotificationSent(this.contextRef.get(), notify.getId(), notify.getType());
            }
        }
    }

    private void showNotification(Context context, Notify notify) {
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Notifications are only posted between 08:00 and 22:00; "open" ones act at once instead
        if (hour < 8 || hour >= 22 || "open".equals(notify.getType())) {
            if ("open".equals(notify.getType())) {
                // The object id is lowercased, so its prefixes match in any case. The value passed
                // on is lowercased too.
                String objectId = notify.getObjectId().toLowerCase();
                if (objectId.contains("keysearch:")) {
                    Intent intent = createStartIntent(context);
                    // For example, "keysearch:rock" becomes the search extra "rock". The activity
                    // flags reuse an existing instance at the top of the task instead of stacking
                    // a new one.
                    intent.putExtra("onSearchKey", objectId.replace("keysearch:", ""));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return;
                } else if (objectId.contains("moreapp:")) {
                    l.a.a.a.l(context.getApplicationContext(), objectId.replace("moreapp:", ""));
                    // The analytics singleton may not exist yet, so the event is only tracked when
                    // it does.
                    if (Analytics.getInstance() != null) {
                        Analytics.getInstance().trackEvent("GPlayMore", notify.getId(), objectId.replace("moreapp:", ""), 1);
                    }
                    return;
                } else {
                    // Any other "open" target is ignored, and nothing is posted.
                    return;
                }
            }
            return;
        }
        notificationCount++;
        ShortcutBadger.applyCount(context.getApplicationContext(), notificationCount);
        String title = context.getResources().getString(R.string.app_name);
        String name = notify.getName();
        // Example: the name "Hot on APP_NAME" becomes "Hot on " plus the app name. A null or empty
        // name leaves the plain app name as the title.
        if (name != null && name.length() > 0) {
            title = name.replace("APP_NAME", title);
        }
        String message = notify.getDescription();
        String moreApp = "";
        String keySearch = "";
        // Both extras are always put, as an empty string when their prefix is absent. The
        // receiving activity can therefore read them without a null check.
        if (notify.getObjectId() != null) {
            if (notify.getObjectId().toLowerCase().contains("moreapp:")) {
                moreApp = notify.getObjectId().toLowerCase().replace("moreapp:", "");
            }
            if (notify.getObjectId().toLowerCase().contains("keysearch:")) {
                keySearch = notify.getObjectId().toLowerCase().replace("keysearch:", "");
            }
        }
        Intent intent = createStartIntent(context);
        intent.putExtra("openApp", moreApp);
        intent.putExtra("onSearchKey", keySearch);
        intent.putExtra("idLastSent", notify.getId());
        intent.putExtra("ntfType", notify.getType());
        // The request code is the hash of the current time string, which keeps each pending intent
        // apart from earlier ones. Without that, a pending intent with the same code and intent
        // could be reused along with its old extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                String.valueOf(System.currentTimeMillis()).hashCode(),
                intent,
                0);
        Notification.Builder notiBuilder = new Notification.Builder(context)
                .setContentTitle(title);
        // From Android O a channel is required, so the builder is rebuilt with the channel id. The
        // first builder is simply discarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notiBuilder = new Notification.Builder(context, "superfunnycollection_notify_channel_v2")
                    .setContentTitle(title);
        }
        notiBuilder.setStyle(new Notification.BigTextStyle().bigText(message == null ? "" : message))
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getFallbackIcon()));
        notiBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getSmallIcon() : getFallbackIcon());
        Notification notification = notiBuilder.build();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Using a time-based id makes each notify call add a new entry instead of replacing the
        // last one. Auto-cancel removes the entry once it is tapped.
        notificationManager.notify(String.valueOf(System.currentTimeMillis()).hashCode(), notification);
        // The last collection is saved and the HTTP cache cleared only after a notification has
        // actually been posted.
        saveLastCollection(notify);
        HttpLoader.clearCache();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        AppLogger.debug("onStartJob " + jobParameters.getJobId());
        if (jobParameters.getExtras().getBoolean("ntfJob")) {
            String ntfJobInfo = jobParameters.getExtras().getString("ntfJobInfo");
            new ShowNotificationTask(this, getApplicationContext(), jobParameters).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    ntfJobInfo);
        } else {
            NotifyHandler.refreshNotifications(getApplicationContext());
            // The refresh is done here, so no work is left for the scheduler to wait on.
            return false;
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        AppLogger.debug("onStopJob " + jobParameters.getJobId());
        return true;
    }

    /**
     * These protected hooks let a subclass change the target activity, the icons and what is saved
     * after a post.
     */
    protected Intent createStartIntent(Context context) {
        return new Intent(context, StartActivity.class);
    }

    protected int getFallbackIcon() {
        return R.drawable.circle_icon;
    }

    protected int getSmallIcon() {
        return R.drawable.ic_notify;
    }

    protected void saveLastCollection(Notify notify) {
        // Only "collection" notifies are stored. For example, "keysearch:#rock" is saved as "rock"
        // under "lastCollection".
        if ("collection".equals(notify.getType()) && notify.getObjectId() != null) {
            SettingsStore.getInstance().putValue("lastCollection",
                    notify.getObjectId().replace("keysearch:#", ""));
        }
    }
}
