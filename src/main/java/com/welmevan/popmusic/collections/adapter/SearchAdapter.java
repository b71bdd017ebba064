/*
 * Keyword list for the search screen, shown in a RecyclerView with one clickable row per keyword.
 * The first three rows always show fixed "#" chart labels from string resources, and rows from
 * index 3 on show the keyword at the same index. A tap reports only the row position to the
 * registered listener, which must map it back to a label or keyword itself.
 */
package com.welmevan.popmusic.collections.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.common.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.KeywordViewHolder> {
    private List<String> keywords = new ArrayList<>();
    private OnKeywordClickListener keywordListener;

    public SearchAdapter(List<String> keywords) {
        this.keywords = keywords;
    }

    @Override
    public KeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_row, parent, false);
        return new KeywordViewHolder(v);
    }

    public void setOnKeywordClickListener(OnKeywordClickListener keywordListener) {
        this.keywordListener = keywordListener;
    }

    @Override
    public int getItemCount() {
        return keywords.size();
    }

    @Override
    public void onBindViewHolder(KeywordViewHolder holder, final int position) {
        try {
            if (position == 0) {
                holder.nameText.setText("#".concat(holder.nameText.getContext().getString(R.string.top_new)));
            } else if (position == 1) {
                holder.nameText.setText("#".concat(holder.nameText.getContext().getString(R.string.top_down_weekly)));
            } else if (position == 2) {
                holder.nameText.setText("#".concat(holder.nameText.getContext().getString(R.string.top_downloads_global)));

            } else {
                holder.nameText.setText(keywords.get(position));
            }

            // A new listener is attached on each bind and holds that bind's position. Taps before
            // setOnKeywordClickListener is called are ignored.
            holder.keywordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (keywordListener != null) {
                        keywordListener.onKeywordClick(position);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    public interface OnKeywordClickListener {
        void onKeywordClick(int position);
    }

    public class KeywordViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private View keywordLayout;

        private KeywordViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name_item);
            keywordLayout = itemView.findViewById(R.id.layout_keyword);
        }
    }
}
