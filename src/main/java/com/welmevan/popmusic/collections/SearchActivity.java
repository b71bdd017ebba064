/*
 * Runs a ringtone search screen: a text box with autocomplete suggestions sits above a
 * SearchFragment that shows the results. Search text reaches listeners through dispatchSearch,
 * which sends it to each callback registered with addSearchListener. It can start from the
 * keyboard, a picked suggestion, the search icon or back-press clearing. A keyword passed in the
 * intent is kept in pendingKeyword. onResume puts it into the box, and consumePendingKeyword hands
 * it out once. Picking a suggestion whose name starts with "#" stores it as selectedRingtone,
 * which callers read through getSelectedRingtone.
 */
package com.welmevan.popmusic.collections;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.welmevan.popmusic.collections.adapter.AutocompleteAdapter;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.player.RingtonePlayer;
import com.welmevan.popmusic.collections.fragments.SearchFragment;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.pagination.StringCallback;
import com.welmevan.popmusic.collections.pagination.TaggedCallback;
import com.welmevan.popmusic.collections.pagination.TaggedValue;
import com.welmevan.popmusic.collections.ui.RingAutoCompleteTextView;
import com.welmevan.popmusic.collections.tracking.Analytics;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends AdBannerActivity {
    /**
     * Listeners keyed by tag; adding again under the same tag replaces the earlier one. HashMap
     * gives no order, so listeners run in no fixed order.
     */
    private Map<String, StringCallback> searchListeners = new HashMap<>();
    /**
     * Holds the keyword from the "keySearch" extra until it is consumed. It is null if the extra
     * was absent.
     */
    private String pendingKeyword = "";
    private RingAutoCompleteTextView searchInput;
    private Ringtone selectedRingtone;

    /**
     * A null keyword is ignored, and an empty one is still sent so listeners can reset. The
     * keyboard is hidden only for non-empty text. An exception from one listener is logged and the
     * loop goes on to the rest.
     */
    private void dispatchSearch(String keyword) {
        if (keyword == null)
            return ;

        if (keyword.length() > 0)
            hideKeyboard();
        for (StringCallback listener : searchListeners.values()) {
            try {
                listener.onResult(keyword);
            } catch (Exception e) {
                AppLogger.logError(e, "doSearchListener");
            }
        }
    }

    /**
     * Handles key events from the search box, with the box's current text in the key. Done,
     * search, go or enter starts a search. Delete does so only when the text is at most one
     * character long, and then sends an empty keyword: with "a" in the box, a delete sends "". An
     * empty keyword is sent but not logged to analytics.
     */
    private TaggedCallback<KeyEvent> keyListener = new TaggedCallback<KeyEvent>() {
        @Override
        public void onResult(TaggedValue<KeyEvent> result) {
            KeyEvent event = result.getValue();
            int action = event.getAction();
            String keyword = result.getKey();
            int code = event.getKeyCode();
            if (action == EditorInfo.IME_ACTION_DONE || action == EditorInfo.IME_ACTION_SEARCH ||
                    action == EditorInfo.IME_ACTION_GO || code == KeyEvent.KEYCODE_ENTER ||
                    (code == KeyEvent.KEYCODE_DEL && keyword.length() <= 1)) {
                if (code == KeyEvent.KEYCODE_DEL) {
                    keyword = "";
                }
                if (!TextUtils.isEmpty(keyword)) {
                    Analytics.getInstance().logEvent("e2_search_keyword");
                    AnalyticsTracker.getInstance().logSearchKeyword("e2_search_keyword", keyword);
                }
                dispatchSearch(keyword);

                searchInput.dismissDropDown();
            }
        }
    };

    /**
     * Showing the box focuses it and asks for the keyboard; any other visibility hides the
     * keyboard.
     */
    private void setSearchVisible(int visibility) {
        searchInput.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            hideKeyboard();
        }
    }

    @Override
    public String getAdUnitId() {
        return getString(R.string.admod_ad_search_banner_unit_id);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        // Locks the screen to portrait before the views are set up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        loadBannerIfNeeded();
        searchInput = findViewById(R.id.edt_search);
        if (null != searchInput) {
            searchInput.setTypeface(AppLogger.getBoldTypeface(this));
            searchInput.setEventListener(keyListener);
            // Suggestions start after one typed character.
            searchInput.setThreshold(1);
            searchInput.setAdapter(new AutocompleteAdapter(this));
            ProgressBar progressBar = findViewById(R.id.pb_loading_indicator);
            searchInput.setLoadingIndicator(progressBar);
            // A picked suggestion sets the adapter's filter text before the box text, then fills
            // the box and searches by its name. Only names starting with "#" are kept as the
            // selected ringtone; any other pick clears it.
            searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Ringtone suggestion = (Ringtone) parent.getItemAtPosition(position);
                    Analytics.getInstance().logEvent("e2_search_with_suggestion");
                    AnalyticsTracker.getInstance().logSearchKeyword("e2_search_with_suggestion", suggestion.getName());
                    AutocompleteAdapter adapter = (AutocompleteAdapter) parent.getAdapter();
                    adapter.setFilterText(suggestion.getName());
                    searchInput.setText(suggestion.getName());
                    if (suggestion.getName().startsWith("#")) {
                        setSelectedRingtone(suggestion);
                    } else {
                        setSelectedRingtone(null);
                    }
                    dispatchSearch(suggestion.getName());
                }
            });
        }

        findViewById(R.id.layout_top_icon_back).setOnClickListener(this);
        findViewById(R.id.layout_topbar_search).setOnClickListener(this);

        // The text is set here, and its dropdown dismissed, only when the extra is non-empty.
        pendingKeyword = getIntent().getStringExtra("keySearch");
        if (pendingKeyword != null && !pendingKeyword.isEmpty()) {
            searchInput.setText(pendingKeyword);
            searchInput.dismissDropDown();
        }
        MainApplication.getInstance().setCurrentPage(AppLogger.PageType.SEARCH);
        findViewById(R.id.layout_btn_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingtonePlayer.getInstance().stop();
                Intent intent = new Intent(getApplicationContext(), RequestRingtoneActivity.class);
                startActivity(intent);
            }
        });

        // Puts a new SearchFragment into the results container each time content is set up.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.container_search, new SearchFragment());
        transaction.commit();
    }

    /**
     * Returns the pending keyword once; later calls get "" until it is set again. It returns null
     * if the extra was absent and nothing else has set it.
     */
    public String consumePendingKeyword() {
        String keyword = pendingKeyword;
        pendingKeyword = "";
        return keyword;
    }

    /** The results are shown: the loading indicator goes. */
    public void onSearchFinished() {
        findViewById(R.id.pb_loading_indicator).setVisibility(View.GONE);
    }

    public Ringtone getSelectedRingtone() {
        return selectedRingtone;
    }

    /**
     * Focuses the box first so its window token is available for hiding the keyboard.
     */
    public void hideKeyboard() {
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void addSearchListener(String tag, StringCallback listener) {
        searchListeners.put(tag, listener);
    }

    public void setSelectedRingtone(Ringtone ringtone) {
        this.selectedRingtone = ringtone;
    }

    /**
     * Sets the adapter's filter text before the box text, the same order used for a picked
     * suggestion.
     */
    public void setSearchText(String text) {
        AutocompleteAdapter adapter = (AutocompleteAdapter) searchInput.getAdapter();
        adapter.setFilterText(text);
        searchInput.setText(text);
    }

    /**
     * When the box has text, back clears it and sends an empty search instead of leaving the
     * screen. The search is logged as an unexpected result only if SearchFragment.searchPending is
     * false. Any preview is stopped. Back with an empty box leaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (searchInput.getText() != null && !searchInput.getText().toString().isEmpty()) {
            if (!SearchFragment.searchPending) {
                String keyword = searchInput.getText().toString();
                Analytics.getInstance().logEvent("e2_search_unexpect_result");
                AnalyticsTracker.getInstance().logSearchKeyword("e2_search_unexpect_result", keyword.trim());
            }

            setSearchText("");
            dispatchSearch("");
            RingtonePlayer.getInstance().stop();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_top_icon_back:
                onBackPressed();
                break;

            // The search icon sends the box text even when it is empty. Only non-empty text is
            // logged.
            case R.id.layout_topbar_search:
                searchInput.dismissDropDown();
                dispatchSearch(searchInput.getText().toString());
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    Analytics.getInstance().logEvent("e2_search_keyword");
                    AnalyticsTracker.getInstance().logSearchKeyword("e2_search_keyword", searchInput.getText().toString());
                }
                break;

        }
    }

    /**
     * Writes the trimmed pending keyword back into the box and shows the keyboard. This happens on
     * each resume until consumePendingKeyword clears it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingKeyword != null && !pendingKeyword.isEmpty()) {
            setSearchText(pendingKeyword.trim());
            setSearchVisible(View.VISIBLE);
        }
    }
}
