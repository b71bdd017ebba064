/*
 * Shows a list of other apps. initViews finds the list and the progress bar, calls loadAppList and
 * logs the screen, and the loaded apps come back through onAppsLoaded. That method converts them
 * with AppLogger.toAppItems and puts them into a RingtoneAdapter that holds no ringtones; the
 * adapter is created on first use and only updated afterwards.
 */
package com.welmevan.popmusic.collections.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welmevan.popmusic.collections.MainActivity;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.model.App;
import com.welmevan.popmusic.collections.adapter.RingtoneAdapter;
import com.welmevan.popmusic.collections.tracking.Analytics;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsFragment extends RingtoneListFragment<MainActivity> {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {

        return inflater.inflate(R.layout.fragment_moreapp, parent, false);
    }


    @Override
    protected void initViews(View root) {
        try {
            recyclerView = root.findViewById(R.id.list_moreApp);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            // No contentView is looked up here, unlike in the two ringtone list fragments.
            progressBar = root.findViewById(R.id.progress_bar_loading);

            loadAppList();

            Analytics.getInstance().logScreen(getHostActivity(), "MoreAppScreen");
        } catch (Exception ex) {
            AppLogger.error(ex, "Error: ");
        }
    }

    @Override
    protected void onAppsLoaded(List<App> appList) {
        List<App> apps = AppLogger.toAppItems(appList);

        RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();

        // The first result builds the adapter with an empty ringtone list, the last flag false and
        // no click listeners; later results only replace the apps.
        if (adapter == null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(controller);
            adapter = new RingtoneAdapter(getHostActivity(), recyclerView, source, new ArrayList<>(), false);
            adapter.setApps(apps);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setApps(apps);
        }
    }

}
