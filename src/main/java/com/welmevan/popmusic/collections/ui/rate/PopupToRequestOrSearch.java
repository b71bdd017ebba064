/*
 * Popup built on FeedbackRateLayout that shows a two-part suggestion, with the second part
 * coloured and underlined as a link. Tapping it opens SearchActivity, logs the search with the
 * current page name and asks the callback to remind later. The send and close buttons are wired
 * through the inherited bind methods, with the same number used for the remind call.
 */
package com.welmevan.popmusic.collections.ui.rate;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.SearchActivity;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.common.AppLogger;

public class PopupToRequestOrSearch extends FeedbackRateLayout {
    public PopupToRequestOrSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Context.getColor exists only from API 23, so older devices use the Resources method.
     */
    private int getColorCompat(int id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getResources().getColor(id);
        } else {
            return getContext().getColor(id);
        }
    }

    /**
     * The activity starts even when no callback is set; only the remind call depends on it.
     */
    private void onSearchClicked(View v) {
        getContext().startActivity(new Intent(getContext(), SearchActivity.class));
        String currentPage = AppLogger.formatPageName(MainApplication.getInstance().getCurrentPage());
        com.welmevan.popmusic.collections.tracking.Analytics.getInstance().logEvent("e2_search_open");
        AnalyticsTracker.getInstance().logSearchOpen(currentPage);
        if (callback != null) {
            callback.onRemindLater(7);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView txtGoToSearch = findViewById(R.id.txt_go_to_search);

        String suggestTxt2 = getContext().getString(R.string.suggest_search_ring_txt_2);
        String suggestTxt3 = getContext().getString(R.string.suggest_search_ring_txt_3);

        String text = suggestTxt2 + " " + suggestTxt3;
        Spannable spannable = new SpannableString(text);
        UnderlineSpan underlineSpan = new UnderlineSpan();

        // Both spans start after the first part and its joining space: a first part of 10
        // characters is styled from index 11 to the end.
        spannable.setSpan(new ForegroundColorSpan(getColorCompat(R.color.color_text_go_to_search)), suggestTxt2.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(underlineSpan, suggestTxt2.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtGoToSearch.setText(spannable, TextView.BufferType.SPANNABLE);

        txtGoToSearch.setOnClickListener(v -> onSearchClicked(v));
        bindSendButton(7);
        bindCloseFeedback(7);
    }
}
