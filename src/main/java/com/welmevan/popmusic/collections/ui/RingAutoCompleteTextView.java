/*
 * Auto-complete field that debounces filtering: each filter request cancels the pending one and is
 * posted again 100 ms later, so only the last text typed within that window reaches the filter. An
 * optional progress bar shows while a request waits or runs, and it is hidden when filtering
 * completes or AppLogger.isValidQuery rejects the query. Key presses are also passed, with the
 * current text, to an optional listener.
 */
package com.welmevan.popmusic.collections.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.pagination.TaggedCallback;
import com.welmevan.popmusic.collections.pagination.TaggedValue;

public class RingAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private ProgressBar loadingIndicator;
    private TaggedCallback<KeyEvent> eventListener = null;

    public RingAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDropDownBackgroundResource(R.drawable.background_home);
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener gets the text as it stands before super handles the key, so a typed
        // character is not yet part of it.
        if (eventListener != null) {
            TaggedValue<KeyEvent> keyPress = new TaggedValue<>(getText().toString(), event);
            eventListener.onResult(keyPress);
        }
        return super.onKeyDown(keyCode, event);
    }

    // Runs the delayed filtering request posted by performFiltering
    private final Handler filterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Calls the inherited filtering directly, because calling performFiltering here would
            // post the request again; the text comes from obj and the key code from arg1.
            RingAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (AppLogger.isValidQuery(text.toString())) {
            if (loadingIndicator != null) {
                loadingIndicator.setVisibility(View.VISIBLE);
            }
            // Removing the same message code first keeps at most one request pending: typing a, b
            // and c within 100 ms filters only the last text.
            filterHandler.removeMessages(101220);
            filterHandler.sendMessageDelayed(filterHandler.obtainMessage(101220, keyCode, 0, text), 100);
        } else {
            // An invalid query cancels any pending filter, and no filtering runs, so no result
            // will hide the indicator: it is hidden here.
            filterHandler.removeMessages(101220);
            if (loadingIndicator != null) {
                loadingIndicator.setVisibility(View.GONE);
            }
        }
    }

    public void setEventListener(TaggedCallback<KeyEvent> eventListener) {
        this.eventListener = eventListener;
    }

    public void setLoadingIndicator(ProgressBar loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }
}
