/*
 * Each constant bundles fixed settings: a key, a MediaStore audio column name, a RingtoneManager
 * type, a dialog key, and progress, success and failure string resource ids. CONTACT_RINGTONE
 * shares its column and type with RINGTONE and differs only in key and texts. DOWNLOAD and
 * FAVORITE use "is_music" with TYPE_ALL because they set no system sound.
 */
package com.welmevan.popmusic.collections.setting;

import android.media.RingtoneManager;

import com.welmevan.popmusic.collections.R;

/**
 * What the detail screen does with a ringtone, with its key for analytics and the server, its
 * media-store column, its system ringtone type and its messages.
 */
public enum SettingType {
    /**
     * The arguments follow the constructor order: key, column, type, dialog key, progress,
     * success, failure.
     */
    RINGTONE("ringtone", "is_ringtone", RingtoneManager.TYPE_RINGTONE, "key_save_ringtone",
            R.string.setting_ringtone_progress, R.string.set_ringtone_success, R.string.set_ringtone_failure),
    NOTIFICATION("notification", "is_notification", RingtoneManager.TYPE_NOTIFICATION, "key_save_notifi",
            R.string.setting_notification_progress, R.string.set_notification_success, R.string.set_notification_failure),
    ALARM("alarm", "is_alarm", RingtoneManager.TYPE_ALARM, "key_save_alarm",
            R.string.setting_alarm_progress, R.string.set_alarm_success, R.string.set_alarm_failure),
    /**
     * Uses the same "is_ringtone" column and TYPE_RINGTONE as RINGTONE. Anything that switches on
     * the type alone cannot tell the two apart.
     */
    CONTACT_RINGTONE("contact", "is_ringtone", RingtoneManager.TYPE_RINGTONE, "key_save_contact",
            R.string.setting_contact_progress, R.string.set_contact_success, R.string.set_contact_failure),
    /**
     * TYPE_ALL stands for no single system sound slot here.
     */
    DOWNLOAD("down", "is_music", RingtoneManager.TYPE_ALL, "key_save_download",
            R.string.download_progress, R.string.download_success, R.string.download_failure),
    FAVORITE("favorite", "is_music", RingtoneManager.TYPE_ALL, "key_save_favorite",
            R.string.favorite_progress, R.string.favorite_success, R.string.favorite_removed);

    /**
     * Short key used to name this action in analytics and server requests.
     */
    private final String key;
    /**
     * Name of a MediaStore audio flag column, such as "is_alarm".
     */
    private final String mediaColumn;
    /**
     * RingtoneManager sound type constant for this action.
     */
    private final int ringtoneManagerType;
    private final String successDialogKey;
    /**
     * The three message fields hold string resource ids, not text.
     */
    private final int progressMessage;
    private final int successMessage;
    private final int failureMessage;

    /**
     * Stores each argument unchanged. Nothing is checked or derived.
     */
    SettingType(String key, String mediaColumn, int ringtoneManagerType, String successDialogKey,
                int progressMessage, int successMessage, int failureMessage) {
        this.key = key;
        this.mediaColumn = mediaColumn;
        this.ringtoneManagerType = ringtoneManagerType;
        this.successDialogKey = successDialogKey;
        this.progressMessage = progressMessage;
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
    }

    public String getKey() {
        return key;
    }

    public String getMediaColumn() {
        return mediaColumn;
    }

    public int getRingtoneManagerType() {
        return ringtoneManagerType;
    }

    /** Tells the success dialog which texts to show. */
    public String getSuccessDialogKey() {
        return successDialogKey;
    }

    public int getProgressMessage() {
        return progressMessage;
    }

    public int getSuccessMessage() {
        return successMessage;
    }

    /** For FAVORITE, the message shown when the ringtone is taken out of the favourites. */
    public int getFailureMessage() {
        return failureMessage;
    }
}
