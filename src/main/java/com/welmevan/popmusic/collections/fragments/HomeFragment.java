/*
 * Shows the home ringtone list and reloads it when an "UpdateListView" broadcast arrives.
 * initViews starts a HomeLoadTask and registers the receiver. The task fetches the "popringtone"
 * tab when full data is on, falls back to cached or bundled ringtones, caches the result and hands
 * a non-empty list to showHomeList. That method creates or refills the adapter and calls
 * loadDefaultList three seconds later. The receiver is an inner class, so it reloads the enclosing
 * fragment through the same task, and onDestroy unregisters it.
 */
package com.welmevan.popmusic.collections.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.popmusic.collections.MainActivity;
import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.player.RingtonePlayer;
import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.model.Collection;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.adapter.RingtoneAdapter;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.tracking.Analytics;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeFragment extends RingtoneListFragment<MainActivity> {

    /**
     * Non-null from creation in initViews until onDestroy unregisters it.
     */
    private HomeUpdateReceiver updateReceiver;

    @Override
    public void onResume() {
        super.onResume();
        // onDetailOpened is empty in this class, so resuming adds nothing beyond the superclass.
        onDetailOpened();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_home_list, parent, false);
    }

    @Override
    public void onCollectionSelected(String title, String query) {
        // Only a non-empty query changes the subtitle; the title is not used.
        if (!TextUtils.isEmpty(query)) {
            getHostActivity().setSubtitle(query);
        }
    }

    @Override
    public View findViewAtPosition(int position) {
        RecyclerView.ViewHolder viewHolder;
        // Null unless a view holder is currently bound at that adapter position.
        if (recyclerView != null && position >= 0) {
            viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                return viewHolder.itemView;
            }
        }
        return null;
    }

    @Override
    public void onDetailOpened() {
    }

    @Override
    protected void initViews(View root) {
        try {
            this.source = "home_ringtone";
            recyclerView = root.findViewById(R.id.list_ringtone);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            progressBar = root.findViewById(R.id.progress_bar_loading);
            contentView = root.findViewById(R.id.container_tut);

            loadHomeList();
            updateReceiver = new HomeUpdateReceiver();
            // Registered with getContext() here and unregistered through getContext() in onDestroy; both calls need the
            // same context.
            getContext().registerReceiver(updateReceiver, new IntentFilter("UpdateListView"));

            // Marks the current page as home and resets the session before the screen is logged.
            MainApplication.getInstance().setCurrentPage(AppLogger.PageType.HOME);
            AppLogger.resetSession();
            Analytics.getInstance().logScreen(getHostActivity(), "HomeScreen");
        } catch (Exception ex) {
            AppLogger.error(ex, "Error: ");
        }
    }

    @Override
    public void onPlayRequested() {
    }

    private void loadHomeList() {
        new HomeLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCollectionsLoaded(List<Collection> collections) {
        RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();

        // Collections go only to an adapter that already exists. Before the first home list is
        // shown they are dropped, but loadAppList still runs.
        if (adapter != null) {
            adapter.setCollections(collections);
        }
        loadAppList();
    }

    private void showHomeList(List<Ringtone> list) {
        RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();

        // The first list builds the adapter and its listeners. Later lists reuse it and replay the
        // layout animation on the new rows.
        if (adapter == null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(controller);
            adapter = new RingtoneAdapter(getHostActivity(), recyclerView, source, list, false);
            adapter.setRingtoneListener(ringtoneClickListener);
            adapter.setCollectionListener(collectionClickListener);
            adapter.setRingtoneGroup(updateListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceRingtones(list);
            recyclerView.scheduleLayoutAnimation();
        }

        // 3000 ms in total with 1000 ms ticks that do nothing, so this works as one three-second
        // delay before loadDefaultList. Each showHomeList call starts its own timer.
        new CountDownTimer(3000, 1000) {
            public void onFinish() {
                loadDefaultList();
            }

            public void onTick(long millisUntilFinished) {
            }
        }.start();

    }

    private List<Ringtone> loadDefaultRingtones() {
        // Prefers the cached list and reads the bundled ringtones only when the cache is null or
        // empty.
        List<Ringtone> list = AppLogger.getCachedRingtones();
        if (list == null || list.isEmpty()) {
            return AppLogger.readBundledRingtones(getHostActivity());
        }
        return list;
    }

    @Override
    public void onDestroy() {
        // Set to null after unregistering so a second onDestroy does not unregister twice.
        if (updateReceiver != null) {
            getContext().unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }

        super.onDestroy();
    }

    private static class HomeLoadTask extends AsyncTask<String, String, List<Ringtone>> {
        private WeakReference<HomeFragment> fragmentRef;

        public HomeLoadTask(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<Ringtone> doInBackground(String... params) {
            HomeFragment homeFragment = fragmentRef.get();
            if (homeFragment == null || homeFragment.getActivity() == null) {
                return null;
            }
            List<Ringtone> list = null;
            try {
                // Example: with full data on and 20 items from the tab, those 20 are cached and
                // returned. With full data off or an empty tab, loadDefaultRingtones supplies the
                // list. Any exception gives null.
                if (SettingsStore.getInstance().isFullData()) {
                    list = ContentRepository.loadByTab("popringtone");
                }
                if (list == null || list.size() == 0) {
                    list = homeFragment.loadDefaultRingtones();
                }
                AppLogger.cacheRingtones(list);
                return list;
            } catch (Exception ex) {
                AppLogger.error(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Ringtone> list) {
            HomeFragment homeFragment = fragmentRef.get();
            // A null result returns before hideProgress, so the progress bar stays shown; an empty
            // list hides it and leaves the adapter unchanged.
            if (homeFragment == null || homeFragment.getActivity() == null || list == null) {
                return;
            }
            homeFragment.hideProgress();
            if (list.size() > 0) {
                homeFragment.showHomeList(list);
            }
        }

        @Override
        protected void onPreExecute() {
            HomeFragment homeFragment = fragmentRef.get();
            if (homeFragment == null || homeFragment.getActivity() == null) {
                return;
            }
            homeFragment.showProgress();
            super.onPreExecute();
        }
    }

    private class HomeUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String msg = intent.getStringExtra("UpdateListView");
            // isBlank is checked before equalsIgnoreCase. Only "UpdateDefault", in any letter
            // case, clears defaultRingtoneCache, while every non-null intent stops playback and
            // reloads the list.
            if (!AppLogger.isBlank(msg) && msg.equalsIgnoreCase("UpdateDefault")) {
                AppLogger.defaultRingtoneCache = null;
            }
            RingtonePlayer.getInstance().stop();
            loadHomeList();
        }
    }
}
