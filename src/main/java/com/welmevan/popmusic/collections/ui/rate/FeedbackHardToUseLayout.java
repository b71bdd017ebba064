/*
 * Follow-up form listing reasons the app is hard to use. A RecyclerView shows one check box per
 * string in a resource array, and the adapter records which positions are checked. On send the
 * checked labels are joined into the feedback_form string and passed to the RateCallback. Building
 * that report also logs one analytics event per checked option, named from the parallel key array.
 */
package com.welmevan.popmusic.collections.ui.rate;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedbackHardToUseLayout extends LinearLayout {
    private RateCallback callback;
    private HardToUseAdapter adapter;

    public FeedbackHardToUseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing is built or logged without a callback, so selections are not reported in that case.
     */
    private void onSendClicked(View v) {
        if (callback != null) {
            Bundle data = new Bundle();
            data.putString("FeedbackHardToUseContentKey", getFeedbackForm());
            callback.onRatingSubmitted(5, data);
        }
    }

    private void onCloseClicked(View v) {
        if (callback != null) {
            callback.onRateDismissed(5);
        }
    }

    /**
     * If the adapter does not exist yet, which is the case before inflation finishes, the template
     * is filled with an empty string.
     */
    private String getFeedbackForm() {
        String selected = "";
        if (adapter != null) {
            List<String> labels = adapter.getSelectedLabels();
            StringBuilder builder = new StringBuilder();
            for (String s : labels) {
                builder.append(s + "\n");
            }
            selected = builder.toString();
        }
        return getContext().getString(R.string.feedback_form, selected);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        RecyclerView recyclerView = findViewById(R.id.list_feedback);

        findViewById(R.id.btn_send).setOnClickListener(v -> onSendClicked(v));
        findViewById(R.id.btn_close_feedback).setOnClickListener(v -> onCloseClicked(v));

        adapter = new HardToUseAdapter();

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
    }

    public void setCallback(RateCallback callback) {
        this.callback = callback;
    }

    /**
     * Keeps checked state by position rather than in the views, because rows are recycled as the
     * list scrolls.
     */
    private class HardToUseAdapter extends RecyclerView.Adapter<HardToUseAdapter.HardToUseViewHolder> {
        private List<String> labels;
        private List<String> keys;
        /**
         * Only checked positions are stored; unchecking deletes the entry, and get then returns
         * false by default.
         */
        private SparseBooleanArray checkedItems = new SparseBooleanArray();

        HardToUseAdapter() {
            // The key array is read at the same positions as the labels, so both resources must
            // list their items in the same order.
            String[] arrayLabels = getResources().getStringArray(R.array.feedback_hard_to_use_list);
            String[] arrayKeys = getResources().getStringArray(R.array.feedback_hard_to_use_list_key);
            labels = Arrays.asList(arrayLabels);
            keys = Arrays.asList(arrayKeys);
        }

        private class HardToUseViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;

            HardToUseViewHolder(View view) {
                super(view);
                checkBox = view.findViewById(R.id.selected_feedback);
            }
        }

        @Override
        public void onBindViewHolder(final HardToUseViewHolder holder, final int position) {
            holder.checkBox.setText(labels.get(position));
            // The listener is removed before setChecked so that the recycled row's old listener
            // does not rewrite the state of the position it showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checkedItems.get(position));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedItems.put(position, true);
                    } else {
                        checkedItems.delete(position);
                    }
                }
            });
        }

        @Override
        public HardToUseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_row, parent, false);
            return new HardToUseViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

        /**
         * Walks checked positions in ascending order, because the sparse array keeps its keys
         * sorted, so labels come out in list order: checking row 3 and then row 0 puts row 0's
         * label first. Positions past the label list are skipped. Each call logs the keys again,
         * so it should run once per submit.
         */
        List<String> getSelectedLabels() {
            List<String> selected = new ArrayList<>();
            for (int i = 0; i < checkedItems.size(); i++) {
                int keyPosition = checkedItems.keyAt(i);
                if (keyPosition < labels.size()) {
                    String key = keys.get(keyPosition);
                    com.welmevan.popmusic.collections.tracking.Analytics.getInstance().logEvent("e2_feedback_hard_" + key);
                    AnalyticsTracker.getInstance().logFeedbackHard(key);
                    selected.add(labels.get(keyPosition));
                }
            }
            return selected;
        }
    }
}
