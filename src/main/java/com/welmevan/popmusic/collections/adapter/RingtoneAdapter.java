/*
 * Feeds a RecyclerView with up to three stacked sections: ringtone rows, then collection rows,
 * then other-app rows. Each section can have native ad placeholder entries mixed in, and
 * getItemViewType recognizes them by the id "nativeAd". The counts ringtoneCount, collectionCount
 * and appCount map a flat adapter position to a section, and getItemViewType turns that into one
 * of six view types: 0 ringtone, 1 collection, 2 inline ad, 3 more-app ad, 4 other app, 5
 * separator. Ringtones arrive through the constructor, appendRingtones, appendNextPage or
 * replaceRingtones. setCollections and setApps each fill their section once and reserve its first
 * entry as a separator slot when earlier rows exist. Binding loads AdMob native ads with retries
 * and shows play state from the shared RingtonePlayer. A receiver registered in the constructor
 * hides or shows ad placeholders until unregisterAdsReceiver is called.
 */
package com.welmevan.popmusic.collections.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.ads.AdHelper;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.RingtoneList;
import com.welmevan.popmusic.collections.common.player.RingtonePlayer;
import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.loader.Labeled;
import com.welmevan.popmusic.collections.loader.ServerConfig;
import com.welmevan.popmusic.collections.model.App;
import com.welmevan.popmusic.collections.model.Collection;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.pagination.TaggedCallback;
import com.welmevan.popmusic.collections.pagination.ViewCallback;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.tracking.Analytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Positions run from 0 to ringtoneCount - 1 for ringtone rows, then collectionCount collection
 * entries, then appCount app entries. For example, with 22 ringtone rows, 6 collection entries and
 * 5 app entries, position 22 is the collection separator, 28 is the apps separator and 32 is the
 * last app.
 */
@SuppressWarnings("deprecation")
public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so it is shared by every adapter instance; setRingtoneGroup keeps it at no more than
     * one entry.
     */
    private static List<TaggedCallback<Ringtone>> ringtoneGroups = new ArrayList<>();
    /**
     * Starts empty and is replaced by setCollections with the sorted list, which may include a
     * leading blank separator entry and "nativeAd" entries.
     */
    private List<Collection> collections = new ArrayList<>();
    /**
     * Null until the first addRingtones call, and null again briefly inside replaceRingtones;
     * holds ringtones and ad placeholder entries together.
     */
    private List<Ringtone> ringtones;
    /**
     * Page source for appendNextPage; while it is null, appendNextPage adds nothing and returns
     * false.
     */
    private RingtoneList<Ringtone> ringtoneLoader;
    private Context context;
    private ViewCallback ringtoneItemListener;
    private ViewCallback collectionItemListener;
    /**
     * Static, so it is shared across adapters; holds the hashCode of the status icon last bound to
     * the player, which updatePlayState compares to spot a recycled icon that was showing the
     * playing ringtone.
     */
    public static int playingViewHash = 0;
    /**
     * Compared against "collection_ringtone", "search_ringtone" and "profile_collection" to pick
     * row layouts, play icons and the inline ad unit; any other value gets the default look.
     */
    private String source = "";

    /**
     * Spacing of ad placeholders, overwritten in the constructor from the "native_ad_count"
     * setting; it is the modulo divisor in the insertion formula, so it must be non-zero while ads
     * are enabled.
     */
    private int nativeAdInterval = 10;
    /**
     * Counts native ad shows and loads. loadInlineNativeAd uses it to decide when to request a fresh ad
     * instead of reusing the cached one.
     */
    private int nativeAdShownCount = 0;

    /**
     * The one inline native ad that every AdViewHolder displays; showAd destroys the previous ad
     * before storing a new one.
     */
    private NativeAd collectionNativeAd;
    /**
     * The more-app native ad; showMoreAppAd destroys the previous one before storing the
     * replacement.
     */
    private NativeAd moreAppNativeAd;
    /**
     * Section sizes, including ad placeholders and separator slots; getItemCount and all position
     * arithmetic depend on each count matching the size of its list.
     */
    private int ringtoneCount;
    private int collectionCount;
    private int appCount;
    private boolean requestList;
    /**
     * Read once in the constructor, so a settings change afterwards does not alter this adapter's
     * layout.
     */
    private boolean nativeAdsEnabled;
    private List<App> apps = new ArrayList<App>();
    /**
     * Used only by AdsStateReceiver to find the holders currently attached at a position.
     */
    private RecyclerView recyclerView;

    /**
     * Row for view type 5; onBindViewHolder sets its title from the position.
     */
    private static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        private TextView title;


        public SeparatorViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    };

    /**
     * Row for view type 2. The placeholder starts INVISIBLE, which keeps the row's space, until a
     * successful load or a reuse makes it visible.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout adPlaceholder;

        public AdViewHolder(View adLayout) {
            super(adLayout);
            adPlaceholder = adLayout.findViewById(R.id.ad_placeholder);
            adPlaceholder.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Row for view type 3. It is a separate class so that bind and the receiver can tell more-app
     * ad rows apart from inline ad rows.
     */
    private static class AdLoaderViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout adPlaceholder;

        public AdLoaderViewHolder(View adLayout) {
            super(adLayout);
            adPlaceholder = adLayout.findViewById(R.id.ad_placeholder);
            adPlaceholder.setVisibility(View.INVISIBLE);
        }
    }

    private static class MoreAppViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;
        private TextView nameText;
        private View installButton;
        private View detailContainer;

        public MoreAppViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_nameMoreApp);
            iconImage = itemView.findViewById(R.id.img_moreApp);
            installButton = itemView.findViewById(R.id.btn_install);
            detailContainer = itemView.findViewById(R.id.containerDetailApp);
        }

        /**
         * Only the name and icon views are checked; a layout without either of them makes bind and
         * bindClickListener throw NullPointerException.
         */
        private void checkViews() {
            if (nameText == null || iconImage == null) {
                throw new NullPointerException("Need set value for title and urlImage");
            }
        }

        /**
         * Puts the App on all four clickable views as their tag, so the single shared click
         * listener can read it from whichever view was tapped.
         */
        public MoreAppViewHolder bind(App appItem) {
            checkViews();
            nameText.setText(appItem.getName());
            iconImage.setTag(appItem);
            nameText.setTag(appItem);
            installButton.setTag(appItem);
            detailContainer.setTag(appItem);
            return this;
        }

        /**
         * Wires one listener into all four views; it reads the App back from the tag that bind
         * set.
         */
        private MoreAppViewHolder bindClickListener(View.OnClickListener listener) {
            checkViews();
            iconImage.setOnClickListener(listener);
            nameText.setOnClickListener(listener);
            installButton.setOnClickListener(listener);
            detailContainer.setOnClickListener(listener);
            return this;
        }
    }

    /**
     * Shared by every more-app row; it relies on bind having run first, because it casts the
     * clicked view's tag to App.
     */
    private final View.OnClickListener moreAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            App app = (App) v.getTag();
            if (app.getUrl() != null && !app.getUrl().isEmpty()) {
                // The link is opened only when the URL is non-null and non-empty; the following
                // flag change and the two analytics events happen only in that case.
                moreapps.sdk.core.LinkOpener.open(v.getContext(), app.getUrl());

                MainApplication.getInstance().setAppOpenAdOnReturn(false);
                Analytics.getInstance().logEvent("e2_click_more_app");
                AnalyticsTracker.getInstance().logAction("e2_click_more_app");
            }

            // This runs on every click, even when no link was opened, and sends the storage
            // request for the app's id on the shared thread pool.
            new SaveRingtoneTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ServerConfig.getInstance().storageRequest(app.getId()));

            // notifyCount is decremented only while it is positive, so this step never drives it
            // below zero; each decrement sends an UpdateBubbleNotify broadcast on
            // "common_action_key".
            if (context != null && AppLogger.notifyCount > 0) {
                AppLogger.notifyCount -= 1;
                Intent intent = new Intent("common_action_key");
                intent.putExtra("action_name", "UpdateBubbleNotify");
                context.sendBroadcast(intent);
            }
        }
    };

    /**
     * Holds the views of one ringtone row. onBindViewHolder fills the text, tags and icons, and
     * updatePlayState sets the play state.
     */
    public static class RingtoneViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public ImageView statusIcon;
        public ProgressBar timeProgress;
        public TextView nameText;
        public TextView timeText;
        public ProgressBar waitingProgress;
        public ImageView favoriteIcon;

        public RingtoneViewHolder(View listItem, RingtoneAdapter adapter) {
            super(listItem);
            // Get references to UI widgets
            layout = listItem.findViewById(
                    R.id.list_ringtone_layout);
            statusIcon = listItem.findViewById(
                    R.id.icon_ringtone_status_left);
            timeProgress = listItem.findViewById(
                    R.id.progressBarTimeRingDetail);
            nameText = listItem.findViewById(
                    R.id.ringtone_list_name);
            timeText = listItem.findViewById(
                    R.id.ringtone_time);
            waitingProgress = listItem.findViewById(
                    R.id.progress_bar_waiting);
            favoriteIcon = listItem.findViewById(R.id.img_favorite);
            // The row view carries its own holder as a tag, so code given only the view in
            // onRowCreated can reach the widgets.
            listItem.setTag(this);
            // The listener sees each row once, when it is inflated, not on every bind; a listener
            // set after rows exist never receives those rows.
            if (adapter.ringtoneItemListener != null) {
                adapter.ringtoneItemListener.onRowCreated(listItem);
            }
        }
    }

    public static class CollectionViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public View layout;
        public ImageView collectionImage;

        /**
         * Works like RingtoneViewHolder: it tags the row with its holder and hands it once to the
         * collection listener, if one is already set.
         */
        public CollectionViewHolder(View listItem, RingtoneAdapter adapter) {
            super(listItem);
            // Get references to UI widgets
            nameText = listItem.findViewById(
                    R.id.name_collection);
            layout = listItem.findViewById(R.id.layout_item_collection);
            collectionImage = listItem.findViewById(R.id.img_collection);
            listItem.setTag(this);
            if (adapter.collectionItemListener != null) {
                adapter.collectionItemListener.onRowCreated(listItem);
            }
        }
    }

    /**
     * The constructor registers a broadcast receiver, so whoever creates the adapter must call
     * unregisterAdsReceiver once it is no longer used.
     */
    public RingtoneAdapter(Context context, RecyclerView recyclerView, String source,List<Ringtone> ringtones,boolean requestList) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.source = source;
        this.requestList = requestList;
        // Both ad settings must be read before addRingtones, because its insertion of placeholders
        // depends on them.
        nativeAdsEnabled = SettingsStore.getInstance().isSupportNative();
        nativeAdInterval = SettingsStore.getInstance().getInt("native_ad_count", nativeAdInterval);
        addRingtones(ringtones);
        adsStateReceiver = new AdsStateReceiver();
        // The receiver holds the adapter and is registered on the given context; only
        // unregisterAdsReceiver removes it.
        context.registerReceiver(adsStateReceiver, new IntentFilter("changeAdsStateshowOpenAds"));
    }

    /**
     * Appends one page to the ringtone list and updates ringtoneCount, which includes any
     * placeholders added. Placement restarts at index 0 for every page, so ad spacing is relative
     * to each page, not to the whole list.
     */
    private void addRingtones(List<Ringtone> page) {
        if (ringtones == null) {
            ringtones = new ArrayList<>();
        }
        if (nativeAdsEnabled) {
            for (int index = 0; index < page.size(); index++) {
                // With an interval of 10, (index + 7) % 10 is 0 at index 3, 13, 23 and so on, so a
                // page of 20 gains placeholders before items 3 and 13 and adds 22 rows. The check
                // index > 1 keeps indexes 0 and 1 free of ads for small intervals.
                if (index > 1 && ((index + nativeAdInterval - 3) % nativeAdInterval) == 0) {
                    ringtones.add(Ringtone.newRingtone("nativeAd", "", ""));
                }
                ringtones.add( page.get(index));
            }
        } else {
            // Without ads, the first page's list itself becomes the backing list, so later pages
            // are added into that same caller-owned list object.
            if (ringtones.size() > 0) {
                ringtones.addAll(page);
            } else {
                ringtones = page;
            }
        }
        ringtoneCount = ringtones.size();
    }

    /**
     * Returns -1 for a ringtone position and otherwise the offset past the ringtone section, for
     * example 25 - 22 = 3; there is no upper bound, so callers clamp it.
     */
    private int toCollectionIndex(int index) {
        if (index >= ringtoneCount) {
            return index - ringtoneCount;
        }
        return -1;
    }

    /**
     * Returns -1 before the app section, otherwise the offset into apps; with counts 22 and 6,
     * position 30 gives 2.
     */
    private int toAppIndex(int index) {
        if (index >= ringtoneCount + collectionCount) {
            return index - (ringtoneCount + collectionCount);
        }
        return -1;
    }

    public static List<TaggedCallback<Ringtone>> getRingtoneGroups() {
        return ringtoneGroups;
    }

    /**
     * Called by the AdLoader when a more-app ad arrives. It swaps in the new ad and inflates the
     * layout that AdHelper.isFacebookMediated selects.
     */
    private void showMoreAppAd(final AdLoaderViewHolder viewHolder, NativeAd nativeAd) {
        if (moreAppNativeAd != null) {
            moreAppNativeAd.destroy();
        }
        moreAppNativeAd = nativeAd;
        // The placeholder is set to GONE here; in loadMoreAppAd, onAdLoaded sets it to VISIBLE and
        // onAdFailedToLoad sets it to GONE.
        viewHolder.adPlaceholder.setVisibility(View.GONE);
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                .inflate(AdHelper.isFacebookMediated(moreAppNativeAd) ?
                        R.layout.native_ad_fan_unified: R.layout.moreapp_native_ad, null);
        AdHelper.showNativeAd(moreAppNativeAd, adView, viewHolder.adPlaceholder);
    }

    /**
     * Unlike showMoreAppAd, this does not change visibility; the listener in loadInlineNativeAd
     * handles that on success or failure.
     */
    private void showAd(final AdViewHolder viewHolder, NativeAd nativeAd) {
        if (collectionNativeAd != null) {
            collectionNativeAd.destroy();
        }
        collectionNativeAd = nativeAd;
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                .inflate(AdHelper.isFacebookMediated(collectionNativeAd) ?
                        R.layout.native_ad_fan_unified: R.layout.native_ad_unified, null);
        AdHelper.showNativeAd(collectionNativeAd, adView, viewHolder.adPlaceholder);
    }

    private void loadImage(ImageView image, String imagePath) {
        // The stored image path is first turned into a full request URL by ServerConfig's
        // collection request builder before Glide loads it.
        imagePath = ServerConfig.getInstance().collectionRequest().create(imagePath).build();
        // Glide shows one drawable while loading and another on failure; DiskCacheStrategy.ALL
        // caches both the source and the transformed image.
        Glide.with(context)
                .load(imagePath)
                .placeholder(R.drawable.bg_collection_item0)
                .error(R.drawable.bg_collection_item2)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(image);
    }

    /**
     * Builds an AdLoader for the more-app native unit and loads it; it does nothing when there is
     * no context.
     */
    private void loadMoreAppAd(final AdLoaderViewHolder viewHolder) {
        if (context != null) {
            final AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.admod_ad_moreapp_native_id));
            builder.forNativeAd(nativeAd -> showMoreAppAd(viewHolder, nativeAd));
            builder.withNativeAdOptions(AdHelper.createNativeAdOptions());
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                // One listener object serves the first loader and every loader rebuilt on failure,
                // so this counter caps retries across all of them.
                int attempts = 0;

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AppLogger.logDebug("load more app native failed " +loadAdError.getMessage());
                    viewHolder.adPlaceholder.setVisibility(View.GONE);
                    // Allows two retries, so three requests in total; only after the third failure
                    // are the failure events logged.
                    if (attempts < 2) {
                        attempts++;
                        builder.build().loadAd(AdHelper.createAdRequest());
                    } else {
                        Analytics.getInstance().logEvent("e1_native_fail_to_show");
                        AnalyticsTracker.getInstance().logAdShown("native", "Fail");
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppLogger.logDebug("load more app native ad success");
                    Analytics.getInstance().logEvent("e1_native_showed");
                    AnalyticsTracker.getInstance().logAdShown("native", "Success");
                    viewHolder.adPlaceholder.setVisibility(View.VISIBLE);

                }
            }).build();
            AppLogger.logDebug("load more app native ad !!!!!!");
            adLoader.loadAd(AdHelper.createAdRequest());
        }
    }

    /**
     * Either shows the cached inline ad in this row again or requests a fresh one. Both paths
     * advance nativeAdShownCount, which is the value that decides the choice on the next bind.
     */
    private void loadInlineNativeAd(final AdViewHolder viewHolder) {
        if (context != null) {
           // A fresh load happens when there is no cached ad, when the count is 0, or when the
           // count is a positive multiple of 4 below 41. For example, count 0 loads and becomes 1,
           // and success makes it 2. Binds then reuse at 2 and 3, load again at 4, and so on. From
           // 41 onward the cached ad is always reused.
           if (collectionNativeAd != null && nativeAdShownCount != 0) {
               // Reuse the loaded ad unless the counter asks for a fresh one
               if (nativeAdShownCount <= 0
                       || (nativeAdShownCount % 4) != 0
                       || nativeAdShownCount >= 41) {
                   nativeAdShownCount++;
                   viewHolder.adPlaceholder.setVisibility(View.VISIBLE);
                   NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                           .inflate(AdHelper.isFacebookMediated(collectionNativeAd) ?
                                   R.layout.native_ad_fan_unified: R.layout.native_ad_unified, null);
                   AdHelper.showNativeAd(collectionNativeAd, adView,  viewHolder.adPlaceholder);
                   return;
               }
           }
            // Counted once when the request starts and once more in onAdLoaded, so a successful
            // load moves the count by 2 and a failed one by 1.
            nativeAdShownCount++;
            // The "search_ringtone" source uses its own ad unit; every other source uses the
            // general native unit.
            String unitId = source.equals("search_ringtone") ? context.getString(R.string.admod_ad_search_native_id) :
                    context.getString(R.string.admod_ad_native_id);

            final AdLoader.Builder builder = new AdLoader.Builder(context, unitId);
            builder.forNativeAd(nativeAd -> showAd(viewHolder, nativeAd));
            builder.withNativeAdOptions(AdHelper.createNativeAdOptions());
            builder.withAdListener(new AdListener() {
                int attempts = 0;

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AppLogger.logDebug("load native failed: " +loadAdError.getMessage());
                    viewHolder.adPlaceholder.setVisibility(View.GONE);
                    // Same retry cap as the more-app loader: two rebuilt loaders share this
                    // listener and its attempts counter.
                    if (attempts < 2) {
                        attempts++;
                        builder.build().loadAd(AdHelper.createAdRequest());
                    } else {
                        // AdHelper.finishNativeAdLoad runs on both final outcomes, success or the
                        // third failure, but not after a failure that is retried.
                        AdHelper.finishNativeAdLoad();
                        Analytics.getInstance().logEvent("e1_native_fail_to_show");
                        AnalyticsTracker.getInstance().logAdShown("native", "Fail");
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Analytics.getInstance().logEvent("e1_native_showed");
                    AnalyticsTracker.getInstance().logAdShown("native", "Success");
                    nativeAdShownCount++;
                    AppLogger.logDebug("load native ad success");
                    viewHolder.adPlaceholder.setVisibility(View.VISIBLE);
                    AdHelper.finishNativeAdLoad();
                }
            }).build().loadAd(AdHelper.createAdRequest());
        }
    }

    /**
     * Sets a ringtone row's icon, background and progress views depending on whether
     * RingtonePlayer is currently playing or paused on this ringtone, with styles chosen by
     * source.
     */
    private void updatePlayState(RingtoneViewHolder holder, Ringtone ringtone) {
        try{
            // A non-numeric id throws NumberFormatException, which the catch at the end logs; the
            // row then keeps the icon that onBindViewHolder set.
            int id = Integer.parseInt(ringtone.getId());
            if (RingtonePlayer.getInstance().getPlayingId() == id) {
                RingtonePlayer.getInstance().setDownloadState(false, ringtone.isOnline());
                if (RingtonePlayer.getInstance().isPlayerPlaying()) {
                    if (source.equals("collection_ringtone") || source.equals("search_ringtone")) {
                        holder.statusIcon.setImageResource(R.drawable.icon_playing_collection);
                    } else if (source.equals("profile_collection")) {
                        holder.statusIcon.setImageResource(R.drawable.icon_playing_profile);
                    } else {
                        holder.statusIcon.setImageResource(R.drawable.icon_playing);
                    }
                } else {
                    if (source.equals("collection_ringtone") || source.equals("search_ringtone")) {
                        holder.statusIcon.setImageResource(R.drawable.icon_pause_collection);
                    }else if (source.equals("profile_collection")) {
                        holder.statusIcon.setImageResource(R.drawable.icon_pause_profile);
                    } else {
                        holder.statusIcon.setImageResource(R.drawable.icon_pause);
                    }
                }
                holder.statusIcon.setBackgroundResource(R.drawable.bg_img_status_ringtone_left_unsellect);
                holder.timeProgress.setVisibility(View.VISIBLE);
                // Records which icon view is now bound to the player, so a later rebind of that
                // same view to a different ringtone can be detected.
                playingViewHash = holder.statusIcon.hashCode();
                RingtonePlayer.getInstance().bindViews(holder.timeProgress, holder.statusIcon);
            } else {
                // This is the recycled view that last showed the playing ringtone, now bound to
                // another ringtone; the player's download state is set to true before the row is
                // reset.
                if (holder.statusIcon.hashCode() == playingViewHash) {
                    RingtonePlayer.getInstance().setDownloadState(true, ringtone.isOnline());
                }
                holder.timeProgress.setVisibility(View.GONE);
                holder.waitingProgress.setVisibility(View.GONE);
                if (ringtone.isOnline()) {
                    holder.statusIcon.setImageResource(R.drawable.icon_normal);
                } else {
                    holder.statusIcon.setImageResource(R.drawable.icon_download_status);
                }

                // The idle background follows the same source grouping as the play icons:
                // collection and search share one style, the profile uses another, and every other
                // source uses the default.
                if (source.equals("collection_ringtone") || source.equals("search_ringtone")) {
                    holder.statusIcon.setBackgroundResource(R.drawable.bg_img_status_ringtone_collection);
                } else if (source.equals("profile_collection")) {
                    holder.statusIcon.setBackgroundResource(R.drawable.bg_img_status_ringtone_profile);
                } else {
                    holder.statusIcon.setBackgroundResource(R.drawable.bg_img_status_ringtone);
                }
            }
        }catch (Exception e){
            AppLogger.logError(e);
        }

    }

    /**
     * Runs ContentRepository.fetchText off the main thread for the first request only; any further
     * arguments are ignored and the result is discarded.
     */
    private static class SaveRingtoneTask extends AsyncTask<Labeled, Integer, Void> {
        @Override
        protected Void doInBackground(Labeled... requests) {
            ContentRepository.fetchText(requests[0], false);
            return null;
        }
    }

    /**
     * Replaces whatever group was stored before, so the shared static list holds only the most
     * recently set group.
     */
    public void setRingtoneGroup(TaggedCallback<Ringtone> ringtoneGroup) {
        if (ringtoneGroups.size() > 0) {
            ringtoneGroups.clear();
        }
        ringtoneGroups.add(ringtoneGroup);
    }

    /**
     * Clamps a position past the section to the last collection: with 22 ringtone rows and 5
     * collections, position 30 gives index 8, which drops to 4. A ringtone position gives -1, and
     * the method returns a new empty Collection.
     */
    public Collection getCollection(int position) {
        int index = toCollectionIndex(position);
        while (index >= collectionCount && index > 0) {
            index--;
        }
        if (collections == null || collections.isEmpty() || index < 0) {
            return new Collection();
        }
        return collections.get(index);
    }

    public RingtoneList<Ringtone> getLoader() {
        return ringtoneLoader;
    }

    /**
     * Returns a copy, so callers can change it without affecting the adapter; it includes the
     * "nativeAd" placeholder entries.
     */
    public List<Ringtone> getRingtones() {
        return new ArrayList<Ringtone>(ringtones);
    }

    @Override
    public int getItemCount() {
        return ringtoneCount + collectionCount + appCount;
    }

    /**
     * Clamps like getCollection, but returns null instead of an empty object when the position is
     * before the app section or there are no apps.
     */
    public App getApp(int position) {
        int index = toAppIndex(position);
        while (index >= appCount && index > 0) {
            index--;
        }
        if (apps == null || apps.isEmpty() || index < 0) {
            return null;
        }
        return apps.get(index);
    }

    /**
     * Any position at or beyond ringtoneCount is clamped to the last ringtone row; with no
     * ringtones, a new empty Ringtone is returned.
     */
    public Ringtone getRingtone(int position) {
        while (position >= ringtoneCount && position > 0) {
            position--;
        }
        if (ringtones == null || ringtones.isEmpty() || position < 0) {
            return new Ringtone();
        }
        return ringtones.get(position);
    }

    /**
     * Checks the sections in order: a ringtone row is 2 for a placeholder and 0 otherwise; a
     * section boundary is 5; then a collection is 2 or 1 and an app is 3 or 4.
     */
    @Override
    public int getItemViewType(int position) {
        if (ringtoneCount > 0 && position < ringtones.size()) {
            Ringtone ringtone = ringtones.get(position);
            if (ringtone.getId().equals("nativeAd")) {
                return 2;
            } else {
                return 0;
            }
        } else {
            // The separator type takes the first slot of the collection and app sections, where
            // setCollections and setApps put their leading blank or ad entry. Position 0 is
            // excluded, so a list that starts with collections shows no separator.
            if (position > 0 && (position == ringtoneCount
                                    || position == ringtoneCount + collectionCount)) {
                return 5;
            }
            if (collectionCount > 0 && position < ringtoneCount + collectionCount) {
                Collection collection = collections.get(toCollectionIndex(position));
                if (collection.getId() != null && collection.getId().equals("nativeAd")) {
                    return 2;
                } else {
                    return 1;
                }
            }
            if (appCount > 0 && position < (ringtoneCount + collectionCount + appCount )) {
                App app = apps.get(toAppIndex(position));
                if ("nativeAd".equals(app.getId())) {
                    return 3;
                }
                return 4;
            }
            // Any position beyond all three sections falls back to the separator type.
            return 5;
        }
    }

    /**
     * Returns true whenever the loader reports more pages, even if the page it returns is empty or
     * null, in which case appendRingtones adds nothing.
     */
    public boolean appendNextPage() {
        if (ringtoneLoader != null && ringtoneLoader.hasMorePages()) {
            appendRingtones(ringtoneLoader.loadNextPage());
            return true;
        }
        return false;
    }

    /**
     * Inserted rows start at the old ringtone count, at the end of the ringtone section and before
     * any collection and app rows.
     */
    public void appendRingtones(List<Ringtone> moreRingtones) {
        if (moreRingtones != null && !moreRingtones.isEmpty()) {
            // For example, with 22 existing rows and a 20-item page with ads on, rows 22 to 43 are
            // reported as 22 insertions.
            int start = ringtoneCount;
            addRingtones(moreRingtones);
            notifyInserted(start, ringtoneCount - start);
        }
    }

    /**
     * Any exception thrown by RecyclerView's notification is logged instead of being passed to the
     * caller.
     */
    public void notifyInserted(int positionStart, int itemCount) {
        try {
            notifyItemRangeInserted(positionStart, itemCount);
        }catch (Exception e){
            AppLogger.logError(e);
        }
    }

    /**
     * Fills the collection section once: it indexes and sorts the input, inserts ad placeholders
     * with the same spacing rule as ringtones, and adds a leading blank entry as the separator
     * slot when ringtones exist.
     */
    public void setCollections(List<Collection> collections) {
        if (this.collections == null) {
            this.collections = new ArrayList<Collection>();
        }
        int start = getItemCount();
        // Runs only when the section is empty and the input is not, so later calls change nothing,
        // including the empty-list calls made by replaceRingtones.
        if (this.collections.size() == 0 && collections.size() > 0) {
            try{
                for(Collection collection : collections) {
                    // An exception from setIndex stops the loop early and is logged; sorting still
                    // runs on the list as it is.
                    collection.setIndex();
                }
            }catch (Exception e){
                AppLogger.logError(e);
            }
            // Sorts the caller's list in place before copying its items.
            Collections.sort(collections, new AppLogger.CollectionComparator());
            List<Collection> collectionList = new ArrayList<>();
            if (nativeAdsEnabled) {
                for (int index = 0; index < collections.size(); index++) {
                    if (index > 1 && ((index + nativeAdInterval - 3) % nativeAdInterval) == 0) {
                        collectionList.add(new Collection().setId("nativeAd"));
                    }
                    collectionList.add(collections.get(index));
                }
            } else {
                collectionList.addAll(collections);
            }
            if (ringtoneCount > 0) {
                // This blank entry sits at position ringtoneCount, which getItemViewType maps to
                // the separator.
                collectionList.add(0, new Collection());
            }
            this.collections = collectionList;
            collectionCount = this.collections.size();
            // The new rows start at the old item count, and that range is reported with
            // notifyItemRangeChanged.
            notifyItemRangeChanged(start, collectionCount);
        }
    }

    public void setCollectionListener(ViewCallback listener) {
        this.collectionItemListener = listener;
    }

    public void setLoader(RingtoneList<Ringtone> loader) {
        this.ringtoneLoader = loader;
    }

    /**
     * Fills the app section once, on the same first-fill rule as setCollections. The input is
     * copied, so the caller's list is left alone.
     */
    public void setApps(List<App> apps) {
        if (this.apps == null) {
            this.apps = new ArrayList<App>();
        }
        int start = getItemCount();
        if (this.apps.size() == 0 && apps.size() > 0) {
            List<App> appRows = new ArrayList<>(apps);
            // With ads enabled and earlier sections present, the list becomes [ad, ad, apps...]:
            // the first ad is in the separator slot and shows as a separator, and the second shows
            // as a more-app ad. Without earlier sections, only one ad entry is added, at index 0.
            if (nativeAdsEnabled) {
                int index = 0;
                if (ringtoneCount > 0 || collectionCount > 0) {
                    appRows.add(0, new App().setId("nativeAd"));
                    index = 1;
                }
                appRows.add(index, new App().setId("nativeAd"));
            } else if (ringtoneCount > 0 || collectionCount > 0) {
                // Without ads the leading entry is a plain one, still taking the separator slot.
                appRows.add(0, new App());
            }

            this.apps = appRows;
            appCount = this.apps.size();
            notifyItemRangeChanged(start, appCount);
        }
    }

    /**
     * Maps view types 0 to 5 to layouts. Type 0's layout depends on source and requestList, and
     * any unknown type gets the separator layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View listItem;
            if (source.equals("collection_ringtone") || source.equals("search_ringtone")) {
                if (requestList) {
                     listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_requestlist_collection , parent, false);
                } else {
                     listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_listview_collection , parent, false);
                }
            } else if (source.equals("profile_collection")){
                listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_listview_profile , parent, false);
            } else {
                listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_listview, parent, false);
            }
            return new RingtoneViewHolder(listItem, this);
        }else if (viewType == 1) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.collection_row, parent, false);
            return new CollectionViewHolder(listItem, this);
        } else if (viewType == 2) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_row_item, parent, false);
            return new AdViewHolder(listItem);
        }
        else if (viewType == 3) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_row_item, parent, false);
            AdLoaderViewHolder viewHolder = new AdLoaderViewHolder(listItem);
            // A more-app ad row starts loading as soon as it is created; onBindViewHolder starts
            // another load each time the row is bound.
            loadMoreAppAd(viewHolder);
            return viewHolder;
        }
        else if (viewType == 4) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.moreapp_listview, parent, false);
            return new MoreAppViewHolder(listItem);
        } else {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.separator_row, parent, false);
            return new SeparatorViewHolder(listItem);
        }
    }

    /**
     * Resets the player's playing id to -1 so no row shows as playing, then rebuilds the ringtone
     * list from the new list alone.
     */
    public void replaceRingtones(List<Ringtone> ringtones) {
        if (ringtones != null) {
            RingtonePlayer.getInstance().setPlayingId(-1);
            this.ringtones = null;
            addRingtones(ringtones);
            // These two calls change nothing, because each only fills an empty section; existing
            // collection and app rows stay and now follow the new ringtone count.
            setCollections(new ArrayList<Collection>());
            setApps(new ArrayList<App>());
            notifyDataSetChanged();
        }
    }

    public void setRingtoneListener(ViewCallback listener) {
        this.ringtoneItemListener = listener;
    }

    /**
     * Fills each holder according to its class. Any exception during a bind is logged, and the row
     * is left as far as it got.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try{
            if (holder instanceof RingtoneViewHolder) {
                RingtoneViewHolder ringtoneViewHolder = (RingtoneViewHolder) holder;

                Ringtone ringtone = getRingtone(position);
                ringtoneViewHolder.nameText.setText(ringtone.getName());
                ringtoneViewHolder.nameText.setTag(R.id.id_set_tag_save_ringtone, ringtone);
                if (ringtoneViewHolder.timeText != null) {
                    // getTime returns the same instant whatever zone the calendar uses, so the
                    // zone shown in the text is set by DateFormatUtil.
                    Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
                    utcCalendar.setTimeInMillis(ringtone.getCreatedDate());
                    String dateText = com.welmevan.popmusic.collections.common.DateFormatUtil.format(utcCalendar.getTime());
                    ringtoneViewHolder.timeText.setText(dateText);
                }
                // The Ringtone goes under the key R.id.id_set_tag_save_ringtone, and the plain tag
                // set below holds the position, so each view carries both.
                ringtoneViewHolder.statusIcon.setTag(R.id.id_set_tag_save_ringtone, ringtone);
                ringtoneViewHolder.layout.setTag(R.id.id_set_tag_save_ringtone, ringtone);
                ringtoneViewHolder.favoriteIcon.setTag(R.id.id_set_tag_save_ringtone, ringtone);

                ringtoneViewHolder.nameText.setTag(position);
                ringtoneViewHolder.statusIcon.setTag(position);
                ringtoneViewHolder.layout.setTag(position);
                ringtoneViewHolder.favoriteIcon.setTag(position);

                if (ringtone.isOnline()) {
                    ringtoneViewHolder.statusIcon.setImageResource(R.drawable.icon_normal);
                } else {
                    ringtoneViewHolder.statusIcon.setImageResource(R.drawable.icon_download_status);
                }

                // The heart icon reflects whether the favorites list from AppLogger contains this
                // ringtone.
                if (AppLogger.getFavorites(context).contains(ringtone)) {
                    ringtoneViewHolder.favoriteIcon.setImageResource(R.drawable.img_favorited_status);
                } else {
                    ringtoneViewHolder.favoriteIcon.setImageResource(R.drawable.img_favorite_status);
                }

                // Runs last, so for the playing ringtone it overwrites the online or download icon
                // chosen above.
                updatePlayState(ringtoneViewHolder, ringtone);

            } else if (holder instanceof CollectionViewHolder) {
                bindCollection(position, (CollectionViewHolder)holder);
            } else if (holder instanceof AdLoaderViewHolder) {
                // Every bind of a more-app ad row starts a new load; when an ad arrives,
                // showMoreAppAd replaces and destroys the previous one.
                loadMoreAppAd((AdLoaderViewHolder)holder);
            }
            else if (holder instanceof AdViewHolder) {
                 // Inline ad rows go through the reuse-or-load rule in loadInlineNativeAd, so
                 // binding can request a fresh ad.
                 loadInlineNativeAd((AdViewHolder)holder);
            } else if (holder instanceof MoreAppViewHolder) {
                MoreAppViewHolder moreAppViewHolder = (MoreAppViewHolder) holder;
                App appItem = getApp(position);
                moreAppViewHolder.bind(appItem);
                moreAppViewHolder.bindClickListener(moreAppClickListener);

                // The icon is loaded on the shared thread pool from the app's image URL; the
                // request is given this app's package name.
                moreapps.sdk.core.image.ImageRequest imageConfig = moreapps.sdk.core.image.ImageRequest.create(
                        context,
                        moreAppViewHolder.iconImage
                );
                imageConfig.setPackageName(context.getPackageName());
                moreapps.sdk.core.image.ImageLoadTask.create(imageConfig).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appItem.getUrlImg());

            } else if (holder instanceof SeparatorViewHolder) {

                SeparatorViewHolder separatorViewHolder = (SeparatorViewHolder) holder;
                // Which title the separator gets depends on its position. At ringtoneCount it
                // heads collections, if there are any; at ringtoneCount + collectionCount it heads
                // more apps.
                if (position == ringtoneCount && collectionCount > 0) {
                    separatorViewHolder.title.setText(R.string.title_collection);
                } else if (position == ringtoneCount + collectionCount) {
                    separatorViewHolder.title.setText(R.string.more_apps);
                }

            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }
    
    /**
     * Fills a collection row. Two special hashtags get fixed titles, and a missing image URL falls
     * back to a trending drawable or an image chosen by position.
     */
    private void bindCollection(int position, CollectionViewHolder collectionViewHolder) {
        Collection collection = getCollection(position);

        // The background is chosen from the adapter position, so the same collection can look
        // different if its position changes.
        AppLogger.setCollectionBackground(collectionViewHolder.layout, position);

        if (AppLogger.TAG_TRENDING.equals(collection.getHashtag())) {
            collectionViewHolder.nameText.setText(R.string.top_trending);
        } else if (AppLogger.TAG_TOP_DOWN.equals(collection.getHashtag())) {
            collectionViewHolder.nameText.setText(R.string.top_down_weekly);
        } else {
            collectionViewHolder.nameText.setText(collection.getName());
        }

        if (collection.getUrlImg() != null) {
            loadImage(collectionViewHolder.collectionImage, collection.getUrlImg());
        } else if (AppLogger.TAG_TRENDING.equalsIgnoreCase(collection.getHashtag())){
            collectionViewHolder.collectionImage.setImageResource(R.drawable.bg_collection_trending);
        } else {
            AppLogger.setCollectionImage(collectionViewHolder.collectionImage, position);
        }
        // The layout carries the Collection as its tag, so code reading that tag gets the bound
        // collection.
        collectionViewHolder.layout.setTag(collection);
    }

    /**
     * Set once in the constructor, right before the receiver is registered.
     */
    private final AdsStateReceiver adsStateReceiver;
    /**
     * Safe to call more than once. A second unregister throws IllegalArgumentException, which is
     * logged.
     */
    public void unregisterAdsReceiver() {
        // Each call tries to unregister from the context given to the constructor; a
        // NullPointerException or IllegalArgumentException is logged, not thrown.
        if (adsStateReceiver != null) {
            try {
                context.unregisterReceiver(adsStateReceiver);
            } catch (NullPointerException | IllegalArgumentException e) {
                AppLogger.logError(e, "Error unregisterAdsStateReceiver");
            }
        }
    }

    /**
     * Reacts to the "changeAdsStateshowOpenAds" broadcast by setting the visibility of ad
     * placeholders in rows that are currently attached.
     */
    private class AdsStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts flagged as "detail" are ignored. When openAdShowing is true, ad placeholders
            // are hidden, and when false they are shown. The default is to hide.
            boolean fromDetail = intent.getBooleanExtra("changeAdsStateshowOpenAdsDetail", false);
            // A missing extra counts as true, which hides the placeholders.
            boolean openAdShowing = intent.getBooleanExtra("changeAdsStateshowOpenAds", true);
            if (!fromDetail) {
                if (recyclerView != null && getItemCount() > 0) {
                    // Every position is checked against all three lists. Because the getters
                    // clamp, a position can match a placeholder from another section, but any ad
                    // holder found gets the same visibility, so an extra match only sets it again.
                    for (int i = 0; i < getItemCount(); i++) {
                        Ringtone ringtone = getRingtone(i);
                        if (ringtone != null) {
                            if ("nativeAd".equals(ringtone.getId())) {
                                // findViewHolderForAdapterPosition returns null for rows that are
                                // not attached, so those rows are skipped and only change when
                                // they are next bound.
                                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                                if (holder instanceof AdViewHolder) {
                                    ((AdViewHolder) holder).adPlaceholder.setVisibility(openAdShowing ? View.INVISIBLE : View.VISIBLE);
                                }
                            }
                        }

                        Collection collection = getCollection(i);
                        if (collection != null) {
                            if ("nativeAd".equals(collection.getId())) {
                                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                                if (holder instanceof AdViewHolder) {
                                    ((AdViewHolder) holder).adPlaceholder.setVisibility(openAdShowing ? View.INVISIBLE : View.VISIBLE);
                                }
                            }
                        }

                        App app = getApp(i);
                        if (app != null) {
                            if ("nativeAd".equals(app.getId())) {
                                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                                if (holder instanceof AdLoaderViewHolder) {
                                    ((AdLoaderViewHolder) holder).adPlaceholder.setVisibility(openAdShowing ? View.INVISIBLE : View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
