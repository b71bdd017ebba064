/*
 * First rating prompt: it shows the invite message with the app name in bold and reports a like to
 * the RateCallback as a submission or a dislike as a dismissal, logging each choice to both
 * analytics trackers.
 */
package com.welmevan.popmusic.collections.ui.rate;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;

public class InviteRateAppLayout extends RelativeLayout {
    private RateCallback callback;

    public InviteRateAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onLikeClicked(View v) {
        if (callback != null) {
            callback.onRatingSubmitted(1, null);
            AnalyticsTracker.getInstance().logAction("e2_rate_popup_invite_like");
            com.welmevan.popmusic.collections.tracking.Analytics.getInstance().logEvent("e2_rate_popup_invite_like");
        }
    }

    private void onDislikeClicked(View v) {
        if (callback != null) {
            // A dislike is logged as both a not-now event and a dislike event, in addition to the
            // dismissal.
            callback.onRateDismissed(1);
            AnalyticsTracker.getInstance().logAction("e2_rate_popup_not_now");
            com.welmevan.popmusic.collections.tracking.Analytics.getInstance().logEvent("e2_rate_popup_not_now");

            AnalyticsTracker.getInstance().logAction("e2_rate_popup_invite_dislike");
            com.welmevan.popmusic.collections.tracking.Analytics.getInstance().logEvent("e2_rate_popup_invite_dislike");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        String bold_app_name = "<b>" + getResources().getString(R.string.app_name) + "</b>";
        // Raw newlines are turned into <br/> because HTML parsing treats them as plain whitespace,
        // so the title's line breaks would otherwise be lost.
        String inviteRate = getResources().getString(R.string.dialog_invite_rate_title, bold_app_name).replace("\n", "<br/>");
        TextView txtInviteMsg = findViewById(R.id.txt_invite_msg);
        txtInviteMsg.setText(Html.fromHtml(inviteRate));

        findViewById(R.id.btn_like_invite).setOnClickListener(v -> onLikeClicked(v));

        findViewById(R.id.btn_dislike_invite).setOnClickListener(v -> onDislikeClicked(v));
    }

    public void setCallback(RateCallback callback) {
        this.callback = callback;
    }
}
