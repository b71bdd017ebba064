/*
 * Copies each field of a CommonInfo object into the SettingsStore singleton, one fixed string key
 * per field. It then calls the store's reset method once, after all values are written. Each
 * getter result goes straight to putValue in the order listed.
 */
package com.welmevan.popmusic.collections.common;

import com.welmevan.popmusic.collections.model.CommonInfo;
import com.welmevan.popmusic.collections.prefs.SettingsStore;

public class ConfigApplier {

    /**
     * commonInfo must not be null: the first getter call dereferences it, so null throws
     * NullPointerException before anything is written.
     */
    public static void saveCommonInfo(CommonInfo commonInfo) {
        SettingsStore settingsStore = SettingsStore.getInstance();
        // The key strings mix snake_case, camelCase and upper case, and must stay exactly as
        // written. Each one is the name its value is stored under, so changing a key writes the
        // value under a new name and leaves the old key's value as it was.
        settingsStore.putValue("ha_servers_key", commonInfo.getHaServers());
        settingsStore.putValue("ha_org_storage_key", commonInfo.getHaOrgStorage());
        settingsStore.putValue("setting_server", commonInfo.getServer());
        settingsStore.putValue("setting_storage", commonInfo.getStorage());
        settingsStore.putValue("notify_domain", commonInfo.getServerNtf());
        settingsStore.putValue("setting_domain_ntf_v2", commonInfo.getServerNtfV2());
        settingsStore.putValue("await_send", commonInfo.getAwaitSend());
        settingsStore.putValue("max_listen", commonInfo.getMaxListen());
        settingsStore.putValue("ad_count", commonInfo.getAdCount());
        settingsStore.putValue("reward_count", commonInfo.getRewardCount());
        settingsStore.putValue("native_ad_count", commonInfo.getNativeAdCount());
        settingsStore.putValue("STYLE_ADS", commonInfo.getTypeAds());
        settingsStore.putValue("supportNative", commonInfo.isSupportNative());
        settingsStore.putValue("supportInter", commonInfo.isSupportInter());
        settingsStore.putValue("supportFanInter", commonInfo.isSupportFanInter());
        settingsStore.putValue("support_app_lovin", commonInfo.isSupportApplovin());
        settingsStore.putValue("support_adaptive_banner", commonInfo.isSupportAdaptiveBanner());
        settingsStore.putValue("supportIronsrc", commonInfo.isSupportIronsrc());
        settingsStore.putValue("waitingShowNextInter", commonInfo.getWaitingShowInter());
        settingsStore.putValue("waitingShowInterWhenSwipe", commonInfo.getWaitingShowInWhenSwipe());
        settingsStore.putValue("interSwipeCount", commonInfo.getInterSwipeCount());
        settingsStore.putValue("log_play", commonInfo.isLogPlay());
        settingsStore.putValue("play_handler", commonInfo.isPlayHandler());
        settingsStore.putValue("keep_screen_on", commonInfo.isKeepScreenOn());
        settingsStore.putValue("supportOpenWeb", commonInfo.getSupportOpenWeb());
        settingsStore.putValue("coordinator", commonInfo.isCoordinator());
        settingsStore.putValue("inter_unit_id", commonInfo.getInterUnitId());
        settingsStore.putValue("fixedKeywordNum", commonInfo.getFixedKeywordNum());
        settingsStore.putValue("scenario_notify", commonInfo.getScenarioNotify());
        settingsStore.putValue("delay_config_key", commonInfo.getDelayConfig());
        settingsStore.putValue("latest_version_app", commonInfo.getLatestVersion());
        settingsStore.putValue("update_pkg_name_key", commonInfo.getPackageName());
        settingsStore.putValue("supportAppOpenAds", commonInfo.isSupportAppOpenAds());
        settingsStore.putValue("waitingFirstOpen", commonInfo.getWaitingFirstOpen());
        settingsStore.putValue("supportInviteCut", commonInfo.isSupportInviteCut());
        settingsStore.putValue("count_down_invite_cut", commonInfo.getCountInviteCut());
        // reset runs only after the last putValue, so any new put must go above this call.
        settingsStore.reset();
    }
}
