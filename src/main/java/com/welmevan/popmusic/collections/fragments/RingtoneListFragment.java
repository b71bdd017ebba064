/*
 * Base fragment, generic over its host activity type, that lists ringtones and collections in a
 * RecyclerView or ListView, plays previews inline through the shared RingtonePlayer and hands taps
 * off to DetailActivity. selectedPosition and previousPosition track the adapter row that is
 * playing or was opened. The player listeners registered in onResume use that row to show or hide
 * its spinner, and the finish listener resets it to -1. onCreateView builds the root through the
 * subclass's createView and then initViews, and reads the inline-play limit and full-play flag
 * from SettingsStore. Collections and extra apps load on AsyncTasks that hold weak references to
 * the fragment and deliver their results through overridable hooks.
 */
package com.welmevan.popmusic.collections.fragments;

import com.google.gson.Gson;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.popmusic.collections.BaseActivity;
import com.welmevan.popmusic.collections.DetailActivity;
import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.ads.AdHelper;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.NetworkUtils;
import com.welmevan.popmusic.collections.common.player.RingtonePlayer;
import com.welmevan.popmusic.collections.model.App;
import com.welmevan.popmusic.collections.model.Collection;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.adapter.RingtoneAdapter;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.pagination.TaggedCallback;
import com.welmevan.popmusic.collections.pagination.TaggedValue;
import com.welmevan.popmusic.collections.pagination.ViewCallback;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.tracking.Analytics;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base fragment for ringtone lists. It handles playback state of list items, favorites
 * and collection navigation.
 */
public abstract class RingtoneListFragment<T extends BaseActivity> extends Fragment {

    /**
     * Set in onCreate by an unchecked cast of getActivity(), so it is null before onCreate runs.
     */
    private T hostActivity;
    protected ProgressBar progressBar;
    protected ListView listView;
    protected RecyclerView recyclerView;
    protected View contentView;
    protected String source;

    /**
     * Used only by onResume: when this is non-null and a row is selected, the ListView adapter
     * rebinds selectedPosition into this view.
     */
    protected View cachedView = null;
    /**
     * Cancelled in onPause, onResume, onCreateView and on every ringtone row click; nothing in
     * this class starts it.
     */
    protected CountDownTimer timer;
    /**
     * Read from SettingsStore.isSupportInter() in onCreateView. Together with the play count, it
     * decides whether tapping a new ringtone opens the detail screen.
     */
    private boolean canPlayFull;
    /**
     * Adapter position of the row whose preview is playing or that was last opened in detail; -1
     * means none. The spinner helpers and updateListener do nothing while it is -1.
     */
    protected int selectedPosition = -1;
    /**
     * Always set together with selectedPosition. playRingtone hides this row's spinner before a
     * new play starts.
     */
    protected int previousPosition = -1;
    /**
     * Default limit; onCreateView overwrites it with the "max_listen" setting and uses the current
     * value as the fallback.
     */
    private int maxInlinePlays = 7;
    /**
     * Kept across onCreateView calls so the earlier root can be detached from its old parent.
     */
    private View inflatedView = null;


    /**
     * Reacts only to the "UpdateDownload" and "UpdateFavorite" keys. It finds the matching adapter
     * entry with indexOf, so it relies on Ringtone equality, copies the online, file and favorite
     * state onto that entry and redraws its row. It returns early when there is no adapter or no
     * row is selected.
     */
    protected TaggedCallback<Ringtone> updateListener = new TaggedCallback<Ringtone>() {
        @Override
        public void onResult(TaggedValue<Ringtone> value) {
            try {
                if (recyclerView == null || recyclerView.getAdapter() == null || selectedPosition < 0) {
                    return;
                }
                if(value.getKey().equals("UpdateDownload")||value.getKey().equals("UpdateFavorite")){
                    Ringtone ringtone = value.getValue();
                    int position = ((RingtoneAdapter) recyclerView.getAdapter()).getRingtones().indexOf(ringtone);
                    Ringtone target = ((RingtoneAdapter) recyclerView.getAdapter()).getRingtone(position);
                    if (target != null) {
                        target.online(ringtone.isOnline()).file(ringtone.getFile()).favorite(ringtone.favorite());
                    }
                    if (recyclerView.getAdapter().getItemCount() > position) {
                        recyclerView.getAdapter().notifyItemChanged(position);
                    }
                }

            } catch (Exception e) {
                // Failures such as an adapter that is not a RingtoneAdapter are logged instead of
                // thrown.
                AppLogger.logException(e);
            }
        }
    };

    /**
     * Called when playback finishes. It redraws the row that was playing and then clears both
     * positions, so later spinner calls have no row to touch.
     */
    private void clearPlayingState(Ringtone ringtone) {
        View playingView = findViewAtPosition(selectedPosition);
        int position = selectedPosition;
        updateItemView(playingView, position);
        selectedPosition = -1;
        previousPosition = -1;
    }
    /**
     * Hides the row spinner and picks the favorite icon by checking whether the stored favorites
     * list contains this position's ringtone. A null view, meaning the row is off screen, makes
     * the call do nothing.
     */
    private void updateItemView(View itemView, int itemPosition) {
        if (itemView != null) {
            itemView.findViewById(R.id.progress_bar_waiting).setVisibility(View.GONE);
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                Ringtone ringtone = ((RingtoneAdapter) recyclerView.getAdapter()).getRingtone(itemPosition);
                ImageView favoriteIcon = itemView.findViewById(R.id.img_favorite);
                if (AppLogger.getFavorites(getContext()).contains(ringtone)) {
                    favoriteIcon.setImageResource(R.drawable.icon_favorited_status);
                } else {
                    favoriteIcon.setImageResource(R.drawable.icon_favorite_status);
                }
            }
        }
    }
    /**
     * If the row at clickedPosition is on screen, the row at previousPosition is refreshed;
     * otherwise the row at selectedPosition is. Either call resets the spinner and favorite icon of
     * one visible row.
     */
    private void refreshPlayingItems(int clickedPosition) {
        View playingView;
        int position;
        // Example: if clicked row 5 is visible and previousPosition is 2, row 2 is refreshed; if
        // row 5 is scrolled away, selectedPosition's row is refreshed.
        if(findViewAtPosition(clickedPosition)!=null){
            playingView = findViewAtPosition(previousPosition);
            position = previousPosition;
        }else{
            playingView = findViewAtPosition(selectedPosition);
            position = selectedPosition;
        }
        updateItemView(playingView, position);
    }

    @Override
    public void onPause() {
        // Stops the timer and pauses the shared player so the preview does not keep playing while
        // the fragment is not in front.
        super.onPause();
        cancelTimer();
        RingtonePlayer.getInstance().pause();
    }

    /**
     * Called by onCreateView right after createView, with the freshly built root.
     */
    protected abstract void initViews(View view);
    /**
     * onCreateView passes null as the container, so the returned view is not attached to a parent.
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container);
    @Override
    public void onDestroyView() {
        try {
            // A null recyclerView throws here; the exception is logged, and super.onDestroyView
            // still runs because it sits after the try.
            if(recyclerView.getAdapter()!=null){
                ((RingtoneAdapter)recyclerView.getAdapter()).unregisterAdsReceiver();
            }

        }catch (Exception e){
            AppLogger.logException(e);
        }
        super.onDestroyView();
    }
    protected void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * List.remove returning true means the ringtone was a favorite, so it is unmarked. Otherwise
     * it is marked and inserted at the front, and the favorite is logged to both analytics
     * services. The list is saved in both cases, and matching relies on Ringtone equality.
     */
    protected void toggleFavorite(Ringtone ringtone, ImageView favoriteIcon) {
        try {
            List<Ringtone> favoriteList = AppLogger.getFavorites(getContext());
            if (favoriteList.remove(ringtone)) {
                ringtone.favorite(false);
                favoriteIcon.setImageResource(R.drawable.img_favorite_status);
            } else {
                favoriteList.add(0, ringtone.favorite(true));
                favoriteIcon.setImageResource(R.drawable.img_favorited_status);
                AnalyticsTracker.getInstance().logFavorite(ringtone);
                Analytics.getInstance().logEvent("e2_favorite_ringtone");
            }
            AppLogger.saveFavorites(getContext(), favoriteList);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Maps player states onto the selected row's spinner. Playing, error and stop hide it. A reset
     * for an online ringtone shows it and tells the host activity. Stop also notifies the host,
     * and resume and pause are ignored.
     */
    private final RingtonePlayer.RingtoneStateListener playerListener = new RingtonePlayer.RingtoneStateListener() {
        @Override
        public void onPlaying(Ringtone ringtone) {
            hideItemProgress();
        }
        @Override
        public void onResume(Ringtone ringtone) {

        }

        @Override
        public void onError(Ringtone ringtone) {
            hideItemProgress();
        }

        @Override
        public void onStop(Ringtone ringtone) {
            getHostActivity().onPlaybackStopped();
            hideItemProgress();
        }

        @Override
        public void onReset(Ringtone ringtone) {
            if (ringtone != null && ringtone.isOnline()) {
                getHostActivity().onPlaybackReset();
                showItemProgress();
            }

        }

        @Override
        public void onPause(Ringtone ringtone) {

        }
    };
    /**
     * On finish, the playing row is redrawn and the selection is cleared.
     */
    private final RingtonePlayer.FinishListener playerEventListener = ringtone -> {
        clearPlayingState(ringtone);
    };

    @Override
    public void onResume() {
        try {
            cancelTimer();
            // This branch covers only the ListView. It rebinds the cached row, clears the
            // selection and then refreshes the whole list.
            if (cachedView != null && selectedPosition >= 0) {
                ListAdapter listAdapter = listView.getAdapter();
                listAdapter.getView(selectedPosition, cachedView, listView);
                selectedPosition = -1;
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
            hideItemProgress();
            // The listeners are registered on every resume because the player is a process-wide
            // singleton shared with other screens.
            RingtonePlayer.getInstance().setStateListener(playerListener);
            RingtonePlayer.getInstance().setFinishListener(playerEventListener);

        } catch (Exception e) {
            AppLogger.logException(e, getClass().getSimpleName() + "update list view failed");
        }
        // super.onResume runs last, after the list refresh and listener registration, even if they
        // fail.
        super.onResume();
    }

    /**
     * Hook called with a collection's id and hashtag when a collection row is tapped; the base
     * class does nothing.
     */
    protected void onCollectionSelected(String id, String name) {

    }

    /**
     * Strips every '#' and matches the result case-insensitively against each collection's id,
     * name and hashtag, returning the first hit. For example, "#Pop" becomes "Pop" and matches a
     * collection named "pop". It returns null when nothing matches or when the lookup throws, such
     * as for a null id.
     */
    protected Collection findCollection(String id) {
        try {
            String keyword = id.replace("#", "");
            List<Collection> collections = ContentRepository.getCollections();
            for (Collection collection : collections) {
                if (keyword.equalsIgnoreCase(collection.getId())
                        || keyword.equalsIgnoreCase(collection.getName())
                        || (keyword.equalsIgnoreCase(collection.getHashtag()))) {
                    return collection;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return null;
    }

    protected T getHostActivity() {
        return hostActivity;
    }

    /**
     * Returns only bound, on-screen rows of the RecyclerView. It returns null for negative
     * positions, for a missing RecyclerView and for rows scrolled out of view; the ListView is
     * never consulted.
     */
    protected View findViewAtPosition(int position) {
        if (recyclerView == null || position < 0) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        return holder != null ? holder.itemView : null;
    }

    /**
     * Publishes the adapter's full list through the static DetailActivity.ringtoneList field,
     * checking the ListView before the RecyclerView. It then stops playback, records the position
     * and starts DetailActivity for a result. The ringtone is passed as Gson JSON together with
     * its position.
     */
    protected void openDetail(Ringtone ringtone, int position) {
        refreshPlayingItems(position);
        try {
            if (listView != null) {
                RingtoneAdapter adapter = (RingtoneAdapter) listView.getAdapter();
                if (adapter != null) {
                    DetailActivity.ringtoneList = adapter.getRingtones();
                }
            } else if (recyclerView != null) {

                RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    DetailActivity.ringtoneList = adapter.getRingtones();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        // The preview is stopped before leaving, so it does not play under the detail screen.
        RingtonePlayer.getInstance().stop();
        selectedPosition = position;
        previousPosition = position;

        Intent intent = new Intent(getContext(), DetailActivity.class);
        intent.putExtra("KeyRingtone", new Gson().toJson(ringtone));
        intent.putExtra("KeyPositionRingtone", position);
        // Request code 1111 is the value that onActivityResult checks.
        startActivityForResult(intent, 1111);
    }

    /**
     * Hook called after a name tap opens the detail screen; the base class does nothing.
     */
    protected void onDetailOpened() {

    }

    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Has no effect when nothing is selected or the selected row is off screen.
     */
    protected void hideItemProgress() {
        View playingView = findViewAtPosition(selectedPosition);
        if (playingView != null) {
            playingView.findViewById(R.id.progress_bar_waiting).setVisibility(View.GONE);
        }
    }

    protected void loadDefaultList() {
        // "popringtone" is the keyword that CollectionLoadTask drops from the list when full data
        // is enabled.
        loadCollectionList("popringtone");
    }

    protected void loadCollectionList(String keyword) {
        CollectionLoadTask loadTask = new CollectionLoadTask(this);
        // The thread-pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword);
    }

    protected void loadAppList() {
        // Without a network the app list is not requested at all, and no progress indicator is
        // shown.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            new AppLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Hook called after each play-area tap; the base class does nothing.
     */
    protected void onPlayRequested() {

    }

    /**
     * Logs the tap to both analytics services and hides the previous row's spinner. It then
     * compares the ringtone's id, parsed as an integer, with the player's current id. The same id
     * toggles play and pause. A different id either opens the detail screen or starts an inline
     * play. A non-numeric id throws, and the exception is logged.
     */
    protected void playRingtone(ProgressBar progressBar, ImageView statusIcon, Ringtone ringtone, int position) {
        try {
            String page = AppLogger.resolveScreenName(MainApplication.getInstance().getCurrentPage());
            AnalyticsTracker.getInstance().logPlayIconClick(page);
            Analytics.getInstance().logEvent("e2_play_click_icon");

            View previousView = findViewAtPosition(previousPosition);
            if (previousView != null) {
                previousView.findViewById(R.id.progress_bar_waiting).setVisibility(View.GONE);
            }

            int id = Integer.valueOf(ringtone.getId());
            RingtonePlayer player = RingtonePlayer.getInstance();

            if (player.getPlayingId() != id) {
                // A new ringtone opens the detail screen instead of playing inline only when both
                // hold: the play count is above maxInlinePlays and canPlayFull is true. With
                // the default of 7, the eighth inline play is the last; from the ninth on the tap
                // routes to openDetail.
                if (AppLogger.getPlayCount() > maxInlinePlays&&canPlayFull) {
                    openDetail(ringtone, position);
                } else {
                    if (statusIcon != null) {
                        // The adapter's static field receives the tapped icon's hashCode.
                        RingtoneAdapter.playingViewHash = statusIcon.hashCode();
                    }
                    selectedPosition = position;
                    previousPosition = position;
                    player.play(ringtone, getHostActivity(), progressBar, statusIcon, source);
                    // Runs only for inline plays, after the play call, so taps routed to
                    // openDetail do not reach it.
                    AppLogger.onPlayStarted();
                }
            } else {
                player.togglePlayPause();
            }

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Hook that receives the loaded collections; the base class does nothing.
     */
    protected void onCollectionsLoaded(List<Collection> collections) {

    }

    /**
     * Filters the apps through AppLogger. When AppLogger.notifyCount is positive, it broadcasts
     * "common_action_key" with action "UpdateBubbleNotify". It then hands the filtered list to the
     * RecyclerView adapter; a ListView is not updated here.
     */
    protected void onAppsLoaded(List<App> apps) {
        List<App> filteredApps = AppLogger.filterApps(apps);
        if (getContext() != null && AppLogger.notifyCount > 0) {
            Intent intent = new Intent("common_action_key");
            intent.putExtra("action_name", "UpdateBubbleNotify");
            getContext().sendBroadcast(intent);
        }
        RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setApps(filteredApps);
        }
    }

    protected void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void showItemProgress() {
        // Has no effect when nothing is selected or the selected row is off screen.
        View playingView = findViewAtPosition(selectedPosition);
        if (playingView != null) {
            playingView.findViewById(R.id.progress_bar_waiting).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Wires each collection row. The row's tag is its CollectionViewHolder, while the clicked
     * layout's tag is the Collection itself. A tap clears the selection, pauses playback, calls
     * onCollectionSelected and sets the title. Two known hashtags get string resources, and any
     * other collection uses its name.
     */
    protected ViewCallback collectionClickListener = new ViewCallback() {
        @Override
        public void onRowCreated(View view) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        selectedPosition = -1;
                        RingtonePlayer.getInstance().pause();
                        Collection collection = (Collection) view.getTag();
                        onCollectionSelected(collection.getId(), collection.getHashtag());
                        if (AppLogger.TAG_TOP_DOWN.equals(collection.getHashtag())) {
                            getHostActivity().setTitleRes(R.string.top_down_weekly);
                        } else if (AppLogger.TAG_TRENDING.equals(collection.getHashtag())) {
                            getHostActivity().setTitle(getString(R.string.top_trending));
                        } else {
                            getHostActivity().setTitle(collection.getName());
                        }

                    } catch (Exception e) {
                        // Exceptions here are logged only at debug level.
                        AppLogger.logDebug("exception " + e);
                    }
                }
            };
            RingtoneAdapter.CollectionViewHolder holder = (RingtoneAdapter.CollectionViewHolder) view.getTag();
            holder.layout.setOnClickListener(clickListener);
        }
    };
    /**
     * One listener serves the row layout, status icon, name and favorite icon. Each clicked view
     * carries its position as the plain tag and its Ringtone under id_set_tag_save_ringtone. A
     * name tap opens detail, a favorite tap toggles the favorite, and any other tap plays.
     */
    protected ViewCallback ringtoneClickListener = new ViewCallback() {
        @Override
        public void onRowCreated(View view) {
            RingtoneAdapter.RingtoneViewHolder holder = (RingtoneAdapter.RingtoneViewHolder) view.getTag();
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelTimer();
                    int id = view.getId();

                    Ringtone ringtone = (Ringtone) view.getTag(R.id.id_set_tag_save_ringtone);
                    int position = (Integer) view.getTag();
                    // Set on every row click, whichever action follows.
                    SearchFragment.searchPending = true;
                    if (id == R.id.ringtone_list_name) {
                        openDetail(ringtone, position);
                        onDetailOpened();
                    } else if (id== R.id.img_favorite) {
                        toggleFavorite(ringtone, holder.favoriteIcon);

                    } else {
                        ImageView statusIcon;
                        // The left status icon is used when it is the clicked view; a tap
                        // elsewhere in the row falls back to the holder's main status icon.
                        if (id == R.id.icon_ringtone_status_left) {
                            statusIcon = (ImageView) view;
                        } else {
                            statusIcon = holder.statusIcon;
                        }
                        statusIcon.setEnabled(false);
                        // Re-enable the icon shortly to prevent repeated taps
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                statusIcon.setEnabled(true);
                            }
                        }, 500);

                        // holder.timeProgress is passed as the player's progress bar.
                        playRingtone(holder.timeProgress, statusIcon, ringtone, position);
                        onPlayRequested();
                    }

                }
            };
            holder.layout.setOnClickListener(clickListener);
            holder.statusIcon.setOnClickListener(clickListener);
            holder.nameText.setOnClickListener(clickListener);
            holder.favoriteIcon.setOnClickListener(clickListener);
        }
    };

    /**
     * Loads collections off the UI thread through a weak reference, so a destroyed fragment can be
     * collected. It returns the full collections when SettingsStore reports full data, and the
     * categories otherwise.
     */
    protected static class CollectionLoadTask extends AsyncTask<String, Void, List<Collection>> {
        private WeakReference<RingtoneListFragment> fragmentRef;
        private String keyword;

        private CollectionLoadTask(RingtoneListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<Collection> doInBackground(String... params) {
            RingtoneListFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                // If the fragment or its activity is gone, the task cancels itself and returns
                // nothing.
                this.cancel(true);
                return null;
            }
            // The keyword is stored in a field so onPostExecute can exclude the matching
            // collection.
            keyword = params[0];

            if (SettingsStore.getInstance().isFullData()) {
                return ContentRepository.getCollections();
            }
            return ContentRepository.getCategories();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, while the fragment is still
            // referenced by the caller.
            fragmentRef.get().showProgress();
        }

        @Override
        protected void onPostExecute(List<Collection> collections) {
            RingtoneListFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                this.cancel(true);
                return;
            }

            fragment.hideProgress();

            if (collections == null) {
                return;
            }

            // Only in full-data mode, the first collection whose id, name or hashtag equals the
            // keyword, case-insensitively and without '#' stripping, is removed. The break is
            // required because a for-each loop would throw ConcurrentModificationException on the
            // next step after a removal.
            try {
                if (SettingsStore.getInstance().isFullData()) {
                    for (Collection collection : collections) {
                        if (keyword.equalsIgnoreCase(collection.getId())
                                || keyword.equalsIgnoreCase(collection.getName())
                                || (keyword.equalsIgnoreCase(collection.getHashtag()))) {
                            collections.remove(collection);
                            break;
                        }
                    }
                }
                fragment.onCollectionsLoaded(collections);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Fetches the extra apps in the background without checking the fragment. The fragment is
     * looked up only once the result is back.
     */
    private static class AppLoadTask extends AsyncTask<String, Integer, List<App>> {
        private WeakReference<RingtoneListFragment> fragmentRef;

        private AppLoadTask(RingtoneListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<App> doInBackground(String... params) {
            return ContentRepository.getMoreApps();
        }

        @Override
        public void onPostExecute(List<App> apps) {
            super.onPostExecute(apps);
            RingtoneListFragment fragment = fragmentRef.get();
            // A gone fragment or activity, or a null result, ends the task without touching the
            // UI.
            if (fragment == null || fragment.getActivity() == null || apps == null) {
                this.cancel(true);
                return;
            }

            fragment.hideProgress();
            // An empty list leaves the adapter's apps unchanged.
            if (apps.size() > 0) {
                fragment.onAppsLoaded(apps);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The interstitial-pending flag is cleared only when the detail
        // screen returns OK together with the "showFANInterAds" extra.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1111) {
                if (data != null && data.hasExtra("showFANInterAds")) {
                    // This is the only effect of any activity result in this class.
                    AdHelper.setInterAdsPending(false);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked generic cast; the host is whatever activity the fragment is attached to at
        // creation.
        hostActivity = (T) getActivity();
    }
    @Override
    public Context getContext() {
        // After detachment, super.getContext() returns null, so the application context is used
        // instead to keep favorites and broadcast calls working.
        Context context = super.getContext();
        if (context == null) {
            context = MainApplication.getInstance().getApplicationContext();
        }
        return context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any earlier root is detached from its old parent; a new root is always built below and
        // replaces it.
        if (inflatedView != null) {
            try {
                ViewGroup parent = (ViewGroup) inflatedView.getParent();
                if (parent != null) {
                    // Nếu view đã có cha, hãy loại bỏ nó trước khi gán mới
                    parent.removeView(inflatedView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        inflatedView = createView(inflater,null);
        try {
            initViews(inflatedView);
            // A fresh view starts with playback paused and no timer running.
            RingtonePlayer.getInstance().pause();
            cancelTimer();
            // With no "max_listen" setting the current value stays, so 7 on a first call.
            maxInlinePlays = SettingsStore.getInstance().getInt("max_listen", maxInlinePlays);
            canPlayFull = SettingsStore.getInstance().isSupportInter();
        } catch (Exception ex) {
            AppLogger.logException(ex, "Error: ");
        }
        return inflatedView;
    }

}
