/*
 * Drives a rating dialog that swaps one inflated step layout after another inside a single reused
 * Dialog. Each step view reports back through the RateCallback methods with a numeric type and a
 * Bundle. onRatingSubmitted then picks the next step, opens the store, starts
 * RequestRingtoneActivity or closes the dialog. The star count picked in one step is kept in a
 * field until feedback text is sent from a later step.
 */
package com.welmevan.popmusic.collections.ui.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.welmevan.popmusic.collections.BaseActivity;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.RequestRingtoneActivity;
import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.prefs.SettingsStore;

import lib.exit.dialog.ExitDialog;

/**
 * The rating flow after a ringtone is set, one step at a time in a dialog: the invite (1), the
 * stars (2), the store page for five stars (3), feedback for fewer (4), the hard-to-use reasons
 * (5) and the pointer to a request or a search (7). Feedback goes to the server under the key of
 * what was set; a dismissed step ends the flow and blocks the invite.
 */
public class RateDialog implements RateCallback {
    private final Activity activity;
    /**
     * Sent with every feedback message so the server can tell which ringtone or setting the text
     * is about.
     */
    private final String feedbackKey;
    /**
     * One Dialog serves the whole flow; each step replaces its content view, so earlier steps are
     * not kept.
     */
    private final Dialog dialog;
    /**
     * Only set by a type 2 submission below a store rating, so feedback sent before that carries
     * 0.
     */
    private int stars;

    public RateDialog(Activity activity, String feedbackKey) {
        this.activity = activity;
        this.feedbackKey = feedbackKey;
        // Built without a title bar so each step layout fills the whole dialog.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void show() {
        showStep(R.layout.layout_invite_rate_app);
    }

    /**
     * The root class of the inflated layout decides which callback setter runs. Any root not
     * matched earlier is cast to FeedbackRateLayout, so a new step layout whose root is another
     * type would throw ClassCastException here. The view is returned so callers can hand it
     * step-specific data.
     */
    private View showStep(int layout) {
        View step = activity.getLayoutInflater().inflate(layout, null);
        if (step instanceof InviteRateAppLayout) {
            ((InviteRateAppLayout) step).setCallback(this);
        } else if (step instanceof RateAppLayout) {
            ((RateAppLayout) step).setCallback(this);
        } else if (step instanceof RateAppOnStoreLayout) {
            ((RateAppOnStoreLayout) step).setCallback(this);
        } else if (step instanceof FeedbackAppLayout) {
            ((FeedbackAppLayout) step).setCallback(this);
        } else if (step instanceof FeedbackHardToUseLayout) {
            ((FeedbackHardToUseLayout) step).setCallback(this);
        } else {
            ((FeedbackRateLayout) step).setCallback(this);
        }
        dialog.setContentView(step);
        dialog.show();
        return step;
    }

    /**
     * Type 2 branches on RateStarKey: true goes to the store page, false stores StarCountKey and
     * passes the same bundle to the feedback step. Type 4 checks ClickFeedbackHardToUseKey before
     * ClickFeedbackDontFindContentKey, so when both are set the hard-to-use step wins. Every code
     * not matched, not only 7, starts the request screen.
     */
    @Override
    public void onRatingSubmitted(int typeRate, Bundle bundle) {
        if (typeRate == 1) {
            showStep(R.layout.layout_rate_app);
        } else if (typeRate == 2 && bundle.getBoolean("RateStarKey")) {
            showStep(R.layout.layout_rate_app_on_store);
        } else if (typeRate == 2) {
            stars = bundle.getInt("StarCountKey");
            ((FeedbackAppLayout) showStep(R.layout.layout_feedback_app)).setRateStatus(bundle);
        } else if (typeRate == 3) {
            SettingsStore.getInstance().putValue("rate_app_key", true);
            ExitDialog.openLink(activity, activity.getPackageName());
            dialog.dismiss();
        } else if (typeRate == 4) {
            sendFeedback(bundle.getString("FeedbackContentKey"));
            if (bundle.getBoolean("ClickFeedbackHardToUseKey")) {
                showStep(R.layout.layout_feedback_hard_to_use);
            } else if (bundle.getBoolean("ClickFeedbackDontFindContentKey")) {
                showStep(R.layout.layout_popup_to_request_or_search);
            } else {
                dialog.dismiss();
            }
        } else if (typeRate == 5) {
            sendFeedback(bundle.getString("FeedbackHardToUseContentKey"));
            dialog.dismiss();
        } else {
            activity.startActivity(new Intent(activity, RequestRingtoneActivity.class));
            dialog.dismiss();
        }
    }

    /**
     * Runs on a plain new thread because it performs a network call. The email is read at send
     * time, and stars holds the value from the last type 2 step.
     */
    private void sendFeedback(String content) {
        new Thread(() -> ContentRepository.sendFeedback(content, SettingsStore.getInstance().getUserEmail(), feedbackKey, stars)).start();
    }

    /**
     * The typeRate argument is ignored. The flag is a static on BaseActivity, so it holds for the
     * rest of the process.
     */
    @Override
    public void onRateDismissed(int typeRate) {
        BaseActivity.isFeedbackCancelled = true;
        dialog.dismiss();
    }

    /**
     * Closes the dialog without setting the flag that onRateDismissed sets.
     */
    @Override
    public void onRemindLater(int typeRate) {
        dialog.dismiss();
    }
}
