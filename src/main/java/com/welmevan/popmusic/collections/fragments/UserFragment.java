/*
 * Shows the user's downloaded or favorite ringtones in one list with two tabs. Both onResume and
 * tab clicks go through refreshList, which restyles the tabs, records the current page, loads the
 * chosen list and rebuilds the adapter. ringtoneUpdateListener is attached to every adapter built
 * here. It copies online, file and favorite state from update events onto the matching row and
 * redraws that row.
 */
package com.welmevan.popmusic.collections.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welmevan.popmusic.collections.MainActivity;
import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.adapter.RingtoneAdapter;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.RingtoneList;
import com.welmevan.popmusic.collections.common.player.RingtonePlayer;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.pagination.TaggedCallback;
import com.welmevan.popmusic.collections.pagination.TaggedValue;
import com.welmevan.popmusic.collections.tracking.Analytics;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends RingtoneListFragment<MainActivity> implements View.OnClickListener {
    /**
     * True selects the downloads tab. It is the default and is reset to true in initViews.
     */
    private boolean showDownloads = true;
    private TextView downloadTab;
    private TextView favoriteTab;
    private TextView emptyText;

    private TaggedCallback<Ringtone> ringtoneUpdateListener = new TaggedCallback<Ringtone>() {
        @Override
        public void onResult(TaggedValue<Ringtone> result) {
            try {
                if (recyclerView == null || recyclerView.getAdapter() == null || selectedPosition < 0)
                    return;

                if (result.getKey().equals("UpdateDownload") || result.getKey().equals("UpdateFavorite")) {
                    Ringtone ringtone = result.getValue();
                    // indexOf depends on Ringtone equality. When the ringtone is absent the index
                    // is -1, getRingtone is expected to give null, and no change is notified.
                    int index = ((RingtoneAdapter) recyclerView.getAdapter()).getRingtones().indexOf(ringtone);
                    Ringtone adapterRingtone = ((RingtoneAdapter) recyclerView.getAdapter()).getRingtone(index);
                    if (adapterRingtone != null) {
                        // Only the online flag, the file and the favorite flag are copied onto the
                        // adapter's own object.
                        adapterRingtone.online(ringtone.isOnline()).file(ringtone.getFile()).favorite(ringtone.favorite());
                    }
                    // The bounds check stops an absent ringtone (index -1) or a shrunken list from
                    // reaching notifyItemChanged.
                    if (index >= 0 && recyclerView.getAdapter().getItemCount() > index) {
                        recyclerView.getAdapter().notifyItemChanged(index);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

    @Override
    public void onResume() {
        // The list is reloaded on every resume, before super.onResume, so changes made on other
        // screens show up.
        refreshList();
        super.onResume();
    }

    private void showRingtones(List<Ringtone> ringtones) {
        // Playback stops first because the adapter is about to be replaced.
        RingtonePlayer.getInstance().stop();

        // A null list is treated as empty, which shows the empty text.
        if (ringtones == null) ringtones = new ArrayList<>();
        emptyText.setVisibility(ringtones.size() > 0 ? View.GONE : View.VISIBLE);

        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animationController);

        // The same RingtoneList is passed both as the adapter's initial data and as its loader.
        RingtoneList<Ringtone> ringtoneList = new RingtoneList<>(ringtones);
        RingtoneAdapter adapter = new RingtoneAdapter(getHostActivity(), recyclerView, source, ringtoneList, false);
        adapter.setLoader(ringtoneList);
        adapter.setRingtoneListener(ringtoneClickListener);
        adapter.setRingtoneGroup(ringtoneUpdateListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    protected void initViews(View view) {
        try {
            source = "profile_collection";
            recyclerView = view.findViewById(R.id.list_data_user);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            progressBar = view.findViewById(R.id.progress_bar_loading);

            emptyText = view.findViewById(R.id.tv_no_item_ringtone);
            downloadTab = view.findViewById(R.id.download_user);
            downloadTab.setOnClickListener(this);

            favoriteTab = view.findViewById(R.id.favorite_user);
            favoriteTab.setOnClickListener(this);
            showDownloads = true;

            Analytics.getInstance().logScreen(getHostActivity(), "ProfileScreen");
        } catch (Exception e) {
            AppLogger.logError(e, "Error: ");
        }
    }

    private void refreshList() {
        updateTabs();
        // The favorites lookup takes a Context; the downloads lookup does not.
        List<Ringtone> ringtones = showDownloads ? AppLogger.getDownloadedRingtones() : AppLogger.getFavoriteRingtones(getContext());
        showRingtones(ringtones);
    }

    /**
     * Marks the selected tab and sets the matching empty-text message. It records the page type in
     * the application and then calls AppLogger.onPageChanged.
     */
    private void updateTabs() {
        if (showDownloads) {
            downloadTab.setBackgroundResource(R.drawable.bg_btn_user_selected);
            favoriteTab.setBackgroundResource(R.drawable.bg_btn_user);
            emptyText.setText(R.string.no_item_ring);

            MainApplication.getInstance().setCurrentPage(AppLogger.PageType.DOWNLOAD);
        } else {
            downloadTab.setBackgroundResource(R.drawable.bg_btn_user);
            favoriteTab.setBackgroundResource(R.drawable.bg_btn_user_selected);
            emptyText.setText(R.string.no_item_ring_favorited);

            MainApplication.getInstance().setCurrentPage(AppLogger.PageType.FAVORITE);
        }

        AppLogger.onPageChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the two tabs use this listener, so any id other than the downloads tab selects
        // favorites.
        showDownloads = v.getId() == R.id.download_user;
        refreshList();
    }
}
