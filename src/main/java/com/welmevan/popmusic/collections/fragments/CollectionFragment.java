/*
 * Shows the ringtones of one collection with a list of other collections below them, and loads
 * both off the main thread. initViews reads the collection id from the arguments and passes it to
 * onCollectionSelected, which either starts a RingtoneLoadTask or, with nothing selected, calls
 * loadCollectionList(String). A finished ringtone load builds the adapter through showRingtones,
 * or goes straight to loadCollectionList when the result is empty. That starts a
 * CollectionsLoadTask whose result reaches onCollectionsLoaded, which then calls loadAppList.
 * Tapping a collection row restarts the chain with that collection, and both tasks hold the
 * fragment weakly and stop in onPostExecute once it is gone.
 */
package com.welmevan.popmusic.collections.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.popmusic.collections.MainActivity;
import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.player.RingtonePlayer;
import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.model.Collection;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.adapter.RingtoneAdapter;
import com.welmevan.popmusic.collections.pagination.ViewCallback;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.tracking.Analytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends RingtoneListFragment<MainActivity> {

    /**
     * Static, so one value is shared by every instance of this fragment; onCollectionSelected sets
     * it true while a collection is open and false when none is.
     */
    public static boolean searchActive = false;
    /**
     * Set true on the worker thread only in the "requestList" mode, read by showRingtones when it
     * builds the adapter, and reset at the end of RingtoneLoadTask.onPostExecute.
     */
    public boolean requestMode = false;
    /**
     * Hashtag of the open collection; empty means none is open. CollectionsLoadTask also compares
     * against it to drop that collection from the list.
     */
    private String collectionId = "";
    private CollectionsLoadTask loadCollectionsTask;
    /**
     * Passed to each adapter this class builds; for each collection row the adapter creates,
     * onRowCreated makes the row layout open the collection stored in the clicked view's tag.
     */
    private final ViewCallback tagClickListener = new ViewCallback() {
        @Override
        public void onRowCreated(View item) {
            View.OnClickListener collectionClickHandler = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Clears the selected ringtone and pauses playback before the list is
                        // replaced.
                        selectedPosition = -1;
                        RingtonePlayer.getInstance().pause();
                        Collection collection = (Collection) v.getTag();
                        // The collection id goes in as title and the hashtag as query, so a row
                        // with either value set takes the loading branch of onCollectionSelected.
                        CollectionFragment.this.onCollectionSelected(collection.getId(), collection.getHashtag());
                        // Two hashtags get fixed titles from string resources; every other
                        // collection shows its own name.
                        if (AppLogger.TAG_TRENDING.equals(collection.getHashtag())) {
                            getHostActivity().setTitle(getString(R.string.top_trending));
                        } else if (AppLogger.TAG_TOP_DOWN.equals(collection.getHashtag())) {
                            getHostActivity().setTitleRes(R.string.top_down_weekly);
                        } else {
                            getHostActivity().setTitle(collection.getName());
                        }
                    } catch (Exception ex) {
                        AppLogger.debug("exception " + ex);
                    }
                }
            };
            // Expects the row's tag to be a CollectionViewHolder; any other tag throws a
            // ClassCastException here, outside the click handler's try block.
            final RingtoneAdapter.CollectionViewHolder holder = (RingtoneAdapter.CollectionViewHolder) item.getTag();
            holder.layout.setOnClickListener(collectionClickHandler);
        }
    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_collection, parent, false);
    }

    @Override
    public View findViewAtPosition(int position) {
        RecyclerView.ViewHolder viewHolder;
        // Gives a view only while a view holder exists for that adapter position, so a negative
        // position, an unbound row or a missing list all return null.
        if (recyclerView != null && position >= 0) {
            viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                return viewHolder.itemView;
            }
        }
        return null;
    }

    @Override
    protected void initViews(View root) {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Missing arguments or a missing key leave collectionId empty.
                collectionId = bundle.getString("collection_id_key", "");
            }
            this.source = "collection_ringtone";
            recyclerView = root.findViewById(R.id.list_ringtone);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            progressBar = root.findViewById(R.id.progress_bar_loading);
            contentView = root.findViewById(R.id.container_tut);

            getHostActivity().selectTab(0, true);
            // The empty title plus this id decides the first load. With an empty id the collection
            // list is requested; with an id such as "abc" a RingtoneLoadTask runs in mode "abc"
            // with an empty title.
            onCollectionSelected("", collectionId);
            Analytics.getInstance().logScreen(getHostActivity(), "ListCollections");
        } catch (Exception ex) {
            AppLogger.error(ex, "Error: ");
        }
    }

    /**
     * Runs only with a non-empty collectionId; the task is kept so onDestroy can cancel it.
     */
    private void loadCollectionList() {
        try {
            if (!TextUtils.isEmpty(collectionId)) {
                loadCollectionsTask = new CollectionsLoadTask(this);
                loadCollectionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ex) {
            AppLogger.error(ex);
        }
    }

    private void showRingtones(List<Ringtone> list) {
        // Builds a new adapter on each call, using the requestMode value the background load set,
        // then goes on to the collection list.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        RingtoneAdapter adapter = new RingtoneAdapter(getHostActivity(), recyclerView, source, list, requestMode);
        adapter.setRingtoneListener(ringtoneClickListener);
        adapter.setCollectionListener(tagClickListener);
        adapter.setRingtoneGroup(updateListener);
        recyclerView.setAdapter(adapter);

        loadCollectionList();
    }

    @Override
    public void onCollectionSelected(String title, String query) {
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(query)) {
            searchActive = false;
            getHostActivity().setSearchVisible(true);
            // Calls the one-argument loadCollectionList, not the private no-argument method of
            // this class.
            loadCollectionList("");
        } else {
            // The query becomes collectionId, so the later CollectionsLoadTask leaves this
            // collection out. The query is the task's mode and the title its one parameter.
            collectionId = query;
            searchActive = true;
            getHostActivity().setSearchVisible(false);
            new RingtoneLoadTask(this, query).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, title);
        }
    }

    @Override
    public void onCollectionsLoaded(List<Collection> collections) {
        // The adapter already exists when ringtones were shown first. It is created here, with no
        // ringtones and the last flag false, only when the ringtone load came back empty.
        RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(controller);
            adapter = new RingtoneAdapter(getHostActivity(), recyclerView, source, new ArrayList<>(), false);
            adapter.setRingtoneListener(ringtoneClickListener);
            adapter.setCollectionListener(tagClickListener);
            adapter.setRingtoneGroup(updateListener);
            adapter.setCollections(collections);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setCollections(collections);
        }

        // Apps are requested only after the collections have been placed.
        loadAppList();
    }

    @Override
    public void onDestroy() {
        // Cancels a pending collection load before super.onDestroy; the ringtone task is not kept and is
        // not cancelled.
        if (loadCollectionsTask != null) {
            loadCollectionsTask.cancel(true);
        }
        super.onDestroy();
    }

    private static class RingtoneLoadTask extends AsyncTask<String, ProgressBar, List<Ringtone>> {
        private WeakReference<CollectionFragment> fragmentRef;
        private String mode = "";

        private RingtoneLoadTask(CollectionFragment fragment, String mode) {
            fragmentRef = new WeakReference<>(fragment);
            this.mode = mode;
        }

        @Override
        protected List<Ringtone> doInBackground(String... params) {
            CollectionFragment fragment = fragmentRef.get();
            // If the fragment is gone on the worker thread, the null result sends onPostExecute to
            // the collection list when the fragment is still reachable there.
            if (fragment == null || fragment.getContext() == null) {
                return null;
            }
            String title = params[0];

            // Example: "requestList" with full data off returns an empty list, which onPostExecute
            // turns into a collection load. Any other mode with full data on loads the tab of that
            // name, and with full data off loads by category title.
            if ("requestList".equals(mode)) {
                if (!SettingsStore.getInstance().isFullData()) {
                    return new ArrayList<>();
                }
                MainApplication.getInstance().setCurrentPage(AppLogger.PageType.REQUESTLIST);
                AppLogger.resetSession();
                fragment.requestMode = true;
                return ContentRepository.getFeaturedRingtones();
            } else {
                if (SettingsStore.getInstance().isFullData()) {
                    return ContentRepository.loadByTab(mode);
                }
                MainApplication.getInstance().setCurrentPage(AppLogger.PageType.CATEGORY);
                Analytics.getInstance().logEvent("e2_open_" + AppLogger.pageName(MainApplication.getInstance().getCurrentPage()));
                AnalyticsTracker.getInstance().logScreenOpenCate(title);
                return ContentRepository.getRingtonesByCategory(title);
            }
        }

        @Override
        protected void onPostExecute(List<Ringtone> items) {
            super.onPostExecute(items);
            CollectionFragment fragment = fragmentRef.get();
            // Stops here if the fragment has been released or getContext() is null, so nothing touches
            // detached views.
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);
                return;
            }

            fragment.hideProgress();
            // A null or empty result skips the ringtone adapter and goes straight to the
            // collection list.
            if (items != null && items.size() > 0) {
                fragment.showRingtones(items);
            } else {
                fragment.loadCollectionList();
            }
            // Reset only after showRingtones has read it, so the next load starts with requestMode
            // false.
            fragment.requestMode = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showProgress();
        }
    }

    protected static class CollectionsLoadTask extends AsyncTask<String, Void, List<Collection>> {
        private final WeakReference<CollectionFragment> fragmentRef;

        private CollectionsLoadTask(CollectionFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<Collection> doInBackground(String... params) {
            // Full data gives collections, otherwise categories; both come back as Collection
            // items.
            if (SettingsStore.getInstance().isFullData()) {
                return ContentRepository.getCollections();
            }
            return ContentRepository.getCategories();
        }

        @Override
        protected void onPostExecute(List<Collection> collections) {
            CollectionFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);
                return;
            }
            fragment.hideProgress();
            try {
                // A null or empty list only hides the progress bar; onCollectionsLoaded and
                // loadAppList are not reached.
                if (collections != null && collections.size() > 0) {
                    if (SettingsStore.getInstance().isFullData()) {
                        // Leave out the collection that is currently open
                        for (Collection collection : collections) {
                            // Only the first match is removed. The break leaves the for-each loop
                            // right after the removal, before the iterator would throw a
                            // ConcurrentModificationException.
                            if (fragment.collectionId.equals(collection.getHashtag())) {
                                collections.remove(collection);
                                break;
                            }
                        }
                    }

                    fragment.onCollectionsLoaded(collections);
                }
            } catch (Exception ex) {
                AppLogger.error(ex);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showProgress();
        }
    }
}
