/*
 * Drop-down autocomplete adapter that looks up ringtones, or collections when the typed text
 * starts with "#", and shows each match's name in a one-line row. The Filter from getFilter
 * searches off the UI thread through searchRingtones and hands the matches to publishResults,
 * which swaps them into items and refreshes the list. The filterText field is shared by the filter
 * and setFilterText and keeps the last text searched, so a repeat of the same text is not searched
 * again.
 */
package com.welmevan.popmusic.collections.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.model.Collection;
import com.welmevan.popmusic.collections.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

/**
 * Results are held in items. The list is replaced only when a search finds at least one match.
 */
public class AutocompleteAdapter extends BaseAdapter implements Filterable {
    private List<Ringtone> items = new ArrayList<>();
    private Context context;
    /**
     * Last text that was searched. An empty value means the next non-empty constraint is always
     * searched.
     */
    private String filterText = "";

    public AutocompleteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Ringtone getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                convertView = inflater.inflate(R.layout.dropdown_item_line, parent, false);
            }
        }

        TextView lookupName = convertView != null ? (TextView) convertView.findViewById(R.id.text_display) : null;

        if (lookupName != null) {
            lookupName.setText(getItem(position).getName());
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call, but every such Filter reads and writes the shared
        // filterText.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A constraint that is null, empty or equal to the last searched text clears
                // filterText and returns zero results, so publishResults invalidates the list.
                // Typing "ro" twice runs one search and then a reset, so a third "ro" searches
                // again.
                if (constraint != null && constraint.length() > 0 && !filterText.equals(constraint.toString())) {
                    filterText = constraint.toString();
                    // search ringtones, or collections for a "#" query
                    List<Ringtone> results = searchRingtones(filterText);
                    filterResults.values = results;
                    filterResults.count = results.size();
                } else {
                    filterText = "";
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no results the old items are kept and the list is only invalidated.
                if (results != null && results.count > 0) {
                    items = (List<Ringtone>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Plain text goes to the repository with a limit of five. Text starting with "#" turns each
     * matching collection into a Ringtone whose name is prefixed with "#". A lone "#" lists every
     * collection, while "#Ro" keeps collections whose lower-cased names start with "ro". Any
     * exception is logged and the matches built so far are returned.
     */
    private List<Ringtone> searchRingtones(String search) {
        List<Ringtone> ringtones = new ArrayList<>();
        try {
            if (!AppLogger.isEmpty(search)) {
                if (!search.startsWith("#")) {
                    ringtones = ContentRepository.searchRingtones(search, 5);
                } else {
                    List<Collection> collections = ContentRepository.getCollections();
                    if (search.length() > 1) {
                        search = search.substring(1).toLowerCase();
                        for (Collection collection : collections) {
                            String name = collection.getName().toLowerCase();
                            if (name.startsWith(search)) {
                                Ringtone r = Ringtone.newRingtone(collection.getId(), "#".concat(collection.getName()), collection.getHashtag());
                                ringtones.add(r);
                            }
                        }
                    } else {
                        for (Collection collection : collections) {
                            Ringtone r = Ringtone.newRingtone(collection.getId(), "#".concat(collection.getName()), collection.getHashtag());
                            ringtones.add(r);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
        return ringtones;
    }

    /**
     * Lets callers reset the last-searched text, for example to "" so the same query runs again.
     */
    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }
}
