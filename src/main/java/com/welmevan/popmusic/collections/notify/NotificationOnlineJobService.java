/*
 * Fetches pending notifies from ContentRepository on a thread-pool AsyncTask, then hands each one
 * to NotifyHandler.scheduleNotify on the main thread. onStartJob returns true because the work is
 * asynchronous, and onStopJob returns false so a stopped job is not retried.
 */
package com.welmevan.popmusic.collections.notify;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.model.Notify;

import java.util.List;

public class NotificationOnlineJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        new FetchOnlineNotifyTask(this, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    private static class FetchOnlineNotifyTask extends AsyncTask<String, Integer, List<Notify>> {
        private final JobService service;
        private final JobParameters params;

        FetchOnlineNotifyTask(JobService service, JobParameters params) {
            this.service = service;
            this.params = params;
        }

        @Override
        protected void onPostExecute(List<Notify> notifies) {
            super.onPostExecute(notifies);
            try {
                // A null result throws here and is only logged. jobFinished sits outside the try,
                // so the job is finished whether scheduling succeeds or fails.
                if (notifies.size() > 0) {
                    for (Notify ntf : notifies) {
                        NotifyHandler.scheduleNotify(ntf);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            service.jobFinished(params, false);
        }

        @Override
        protected List<Notify> doInBackground(String... params) {
            return ContentRepository.getNotifies();
        }
    }
}
