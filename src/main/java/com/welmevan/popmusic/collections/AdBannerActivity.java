/*
 * Abstract base activity that shows one banner ad in a subclass's layout and drives it from the
 * activity lifecycle. onResume forwards to the ad view and calls loadBannerIfNeeded, which binds
 * the views once, checks the network and settings, and then calls loadAdmobBanner. That method
 * takes one of two paths: a fresh adaptive AdManagerAdView sized to its container, or the fixed
 * ad_detail view inside the GMS layout. A failed load either hides the banner or goes through
 * loadBannerOrFallback. The bannerHidden and bannerLoaded flags stop later resumes from requesting
 * again until resumeBanner clears the hidden flag.
 */
package com.welmevan.popmusic.collections;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.welmevan.popmusic.collections.ads.AdHelper;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.NetworkUtils;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.tracking.Analytics;

public abstract class AdBannerActivity extends BaseActivity {
    /**
     * Guards the fixed-view path so the listener is attached only once; releaseAdView resets it so
     * the next load attaches a fresh one.
     */
    private boolean adRequested = false;
    private AdManagerAdView adView = null;
    private View adLayout = null;
    private View gmsAdsLayout = null;
    private ViewGroup adContainer, adaptiveContainer;
    /**
     * Re-read from the ads style on every load; when true, a failed load hides the banner and logs
     * failure events instead of calling loadBannerOrFallback.
     */
    private boolean admobValidate;
    /**
     * Set to true by loadBannerIfNeeded before each load, so loadBannerOrFallback hides the banner
     * rather than loading again.
     */
    private boolean useFallback;

    /**
     * If either flag is true, loadBannerIfNeeded returns at once; only resumeBanner clears
     * bannerHidden.
     */
    private boolean bannerHidden = false;
    private boolean bannerLoaded = false;

    private boolean adaptiveEnabled;

    /**
     * Collapses the legacy container, then returns early into the adaptive path when that is
     * enabled and its view exists; otherwise it reuses the layout's fixed ad view.
     */
    private void loadAdmobBanner() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        admobValidate = "admob_validate".equals(SettingsStore.getInstance().getAdsStyle());

        if (adaptiveEnabled && adaptiveContainer != null) {
            adaptiveContainer.setVisibility(View.VISIBLE);
            // Posted to the container's queue so the adaptive load runs on a later UI-thread pass,
            // after the container is visible and laid out, when its size is passed to AdHelper.
            adaptiveContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadAdaptiveBanner();
                }
            });
            return;
        }
        if (gmsAdsLayout != null) {
            adView = gmsAdsLayout.findViewById(R.id.ad_detail);
            gmsAdsLayout.setVisibility(View.VISIBLE);
            // Later calls skip this block and keep the listener already attached, but still send a
            // new request.
            if (!adRequested) {
                adRequested = true;
                adView.setAdListener(new AdListener() {
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        AppLogger.debug("initAdViewAdmob onAdFailedToLoad " + loadAdError.getMessage());
                        if (!admobValidate) {
                            loadBannerOrFallback();
                        } else {
                            hideBanner();
                            Analytics.getInstance().logEvent("e1_banner_fail_to_show");
                            AnalyticsTracker.getInstance().logAdResult("banner", "Fail");
                        }
                    }

                    public void onAdLoaded() {
                        AppLogger.debug("initAdViewAdmob onAdLoaded ");
                        bannerLoaded = true;
                        adLayout.setVisibility(View.VISIBLE);
                        gmsAdsLayout.setVisibility(View.VISIBLE);
                        Analytics.getInstance().logEvent("e1_banner_showed");
                        AnalyticsTracker.getInstance().logAdResult("banner", "Success");
                        super.onAdLoaded();
                    }
                });
            }
            adView.loadAd(AdHelper.createAdRequest());
        }
    }

    private void loadAdaptiveBanner() {
        try {
            // Each call makes a new view. The container is cleared first, so it holds only this
            // banner; a view whose load is still pending is destroyed.
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdManagerAdView(this);
            adView.setAdUnitId(getAdUnitId());
            adView.setAdListener(
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            AppLogger.debug("loadAdaptiveBanner onAdFailedToLoad " + loadAdError.getMessage());
                            // On failure only the adaptive container is collapsed; the outer ad
                            // layout is handled by hideBanner on the paths below.
                            adaptiveContainer.setVisibility(View.GONE);
                            if (!admobValidate) {
                                loadBannerOrFallback();
                            } else {
                                hideBanner();
                                Analytics.getInstance().logEvent("e1_banner_fail_to_show");
                                AnalyticsTracker.getInstance().logAdResult("banner", "Fail");
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            bannerLoaded = true;
                            Analytics.getInstance().logEvent("e1_banner_showed");
                            AnalyticsTracker.getInstance().logAdResult("banner", "Success");
                            super.onAdLoaded();
                        }
                    });
            if (adLayout != null) {
                adLayout.setVisibility(View.VISIBLE);
            }
            if (adaptiveContainer != null) {
                adaptiveContainer.setVisibility(View.VISIBLE);
                adaptiveContainer.removeAllViews();
                adaptiveContainer.addView(adView);

                // The size is set after the view joins the container and before loadAd, because an
                // ad view needs its size before its first load.
                AdSize adSize = AdHelper.getAdaptiveBannerSize(this, adaptiveContainer);
                adView.setAdSize(adSize);
            }

            AdManagerAdRequest request = AdHelper.createAdRequest();
            adView.loadAd(request);
        } catch (Exception ex) {
            // Any exception while building or loading is logged and swallowed, so the views keep
            // whatever visibility was set before the throw.
            AppLogger.logException(ex);
        }
    }

    /**
     * With useFallback true, as loadBannerIfNeeded leaves it, a failure ends in hideBanner; with
     * it false, the whole load would start again.
     */
    private void loadBannerOrFallback() {
        if (!useFallback) {
            loadAdmobBanner();
        } else {
            hideBanner();
        }
    }

    /**
     * Subclasses override this to use another unit; only the adaptive path reads it.
     */
    protected String getAdUnitId() {
        return getString(R.string.admod_ad_list_banner_unit_id);
    }

    /**
     * Setting the flag stops onResume from reloading until resumeBanner is called.
     */
    public void hideBanner() {
        bannerHidden = true;
        if (adLayout != null && adLayout.getVisibility() != View.GONE) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looked up by id from the current content view, so this must run after setContentView;
     * adaptiveEnabled is read only here.
     */
    protected void bindAdViews() {
        adLayout = findViewById(R.id.layout_ad);
        gmsAdsLayout = findViewById(R.id.layout_gms_ads);
        adContainer = findViewById(R.id.adViewContainer);
        adaptiveContainer = findViewById(R.id.adaptive_ad_view_banner);
        adaptiveEnabled = SettingsStore.getInstance().isAdaptiveBanner();
    }

    /**
     * Resets adRequested so a later fixed-path load reattaches its listener; called from
     * onDestroy.
     */
    public void releaseAdView() {
        adRequested = false;
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    public  void loadBannerIfNeeded() {
        if (bannerHidden || bannerLoaded) return;
        // adLayout doubles as the "already bound" marker, so the views are found only on the first
        // call.
        if (adLayout == null) bindAdViews();
        if (NetworkUtils.isConnected(this)) {
            // Nothing loads unless the ads style picks AdMob for this call. When offline, the ad
            // area is only hidden.
            if (SettingsStore.getInstance().shouldLoadAdmob()) {
                useFallback = true;
                loadAdmobBanner();
            }
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

   /**
    * Only clears the hidden flag and re-shows an existing layout while online; the next
    * loadBannerIfNeeded does the loading if no banner has loaded yet.
    */
   public void resumeBanner() {
        bannerHidden = false;
        if (adLayout != null && NetworkUtils.isConnected(this)) {
            if (adLayout.getVisibility() != View.VISIBLE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        releaseAdView();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The existing view is resumed first, then a load is tried if none has succeeded and the
        // banner is not hidden.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        loadBannerIfNeeded();
    }

}
