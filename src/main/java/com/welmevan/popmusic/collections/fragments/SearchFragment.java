/*
 * Runs the search screen. A keyword from the host activity or from a tapped trending entry goes to
 * searchListener, which resets the paging state and filters local ringtones by name. It then
 * starts SearchTask on the thread pool when online, or TrendingTask when the keyword is empty.
 * SearchTask increments pageNumber, fetches from a hashtag feed, a collection or a plain search,
 * and hands the result to showResults, which builds a new adapter for the first page and appends
 * to it on later pages. An EndlessScrollListener first drains the adapter's in-memory list and
 * only then starts another SearchTask, guarded by hasMorePages and canLoadMore.
 */
package com.welmevan.popmusic.collections.fragments;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.popmusic.collections.BaseActivity;
import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.SearchActivity;
import com.welmevan.popmusic.collections.adapter.RingtoneAdapter;
import com.welmevan.popmusic.collections.adapter.SearchAdapter;
import com.welmevan.popmusic.collections.analytics.AnalyticsTracker;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.NetworkUtils;
import com.welmevan.popmusic.collections.common.RingtoneList;
import com.welmevan.popmusic.collections.loader.ContentRepository;
import com.welmevan.popmusic.collections.model.Collection;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.pagination.EndlessScrollListener;
import com.welmevan.popmusic.collections.pagination.StringCallback;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.tracking.Analytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchFragment extends RingtoneListFragment<SearchActivity> {
    private List<Ringtone> ringtoneList = new ArrayList<>();
    private SearchTask searchTask;
    private TrendingTask trendingTask;
    /**
     * Number of pages fetched for the current keyword. It is 0 after a reset and is incremented in
     * doInBackground before loading, so the first fetch sees 1.
     */
    private int pageNumber = 0;
    private String initialKeyword = "";
    private RecyclerView keywordList;
    private TextView emptyText;
    private int pageOffset;
    /**
     * Count of leading entries in the trending response that are skipped before random keywords
     * are picked. The setting read in initViews can replace the default of 3.
     */
    private int fixedKeywordNum = 3;
    public static boolean searchPending;

    /**
     * False stops the scroll listener from fetching further pages. It is set after an empty later
     * page, for an empty keyword, and when offline.
     */
    private boolean hasMorePages = true;
    /**
     * False while a scroll-triggered page fetch is running, so only one runs at a time.
     * onPostExecute sets it back to true after every page, empty or not.
     */
    private boolean canLoadMore = true;

    /**
     * Static, so it is shared by all instances. It holds the trimmed keyword of the latest search
     * and is read when the next page is fetched and when a no-result search is logged.
     */
    private static String searchKeyword = "";

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    /**
     * Registers searchListener with the host activity under this class's name, then runs it once
     * with any pending keyword. An empty or null keyword shows the trending list. Any exception is
     * only logged, which can leave later views unset.
     */
    @Override
    protected void initViews(View view) {
        try {
            source = "search_ringtone";
            recyclerView = view.findViewById(R.id.list_ringtone);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            keywordList = view.findViewById(R.id.list_keyword);
            progressBar = view.findViewById(R.id.progress_bar_loading);
            emptyText = view.findViewById(R.id.tv_emty_result);

            fixedKeywordNum = SettingsStore.getInstance().getInt("fixedKeywordNum", fixedKeywordNum);
            SearchActivity activity = getHostActivity();
            activity.addSearchListener(getClass().getName(), searchListener);
            initialKeyword = activity.consumePendingKeyword();
            searchPending = false;
            // A null pending keyword becomes "" because onResult trims the keyword without
            // checking it for null.
            searchListener.onResult(TextUtils.isEmpty(initialKeyword) ? "" : initialKeyword);

            setEmptyVisible(false);
            Analytics.getInstance().logScreen(getHostActivity(), "SearchScreen");

        } catch (Exception e) {
            AppLogger.logError(e, "Error: ");
        }
    }

    /**
     * Both tasks are cancelled here. Their callbacks also return early once the weak reference is
     * cleared or the fragment has no activity.
     */
    @Override
    public void onDestroy() {

        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (trendingTask != null) {
            trendingTask.cancel(true);
            trendingTask = null;
        }
        super.onDestroy();
    }

    /**
     * Holds the fragment only through a weak reference. doInBackground reads and writes the
     * fragment's pageNumber and pageOffset from the background thread.
     */
    private static class SearchTask extends AsyncTask<String, ProgressBar, List<Ringtone>> {

        private WeakReference<SearchFragment> fragmentRef;

        private SearchTask(SearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Returns a list only for the three feed hashtags and returns null for any other keyword.
         * The top-down and new-ringtone feeds answer only page 1, so on later pages they return
         * null like an unknown keyword. The worldwide feed is paged by pageNumber.
         */
        private List<Ringtone> loadRingtones(SearchFragment fragment, String keyword) {
            if (AppLogger.HASHTAG_TOP_DOWN.equals(keyword)) {
                if (fragment.pageNumber == 1) return ContentRepository.getTopDown();
            } else if (AppLogger.HASHTAG_NEW_RINGTONE.equals(keyword)) {
                if (fragment.pageNumber == 1) return ContentRepository.getNewRingtones();
            } else if (AppLogger.HASHTAG_DOWN_WORLDWIDE.equals(keyword)) {
                return ContentRepository.getTopDownWorldwide(fragment.pageNumber);
            }

            return null;
        }

        @Override
        protected List<Ringtone> doInBackground(String... params) {
            SearchFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                this.cancel(true);
                return Collections.emptyList();
            }
            MainApplication.getInstance().setCurrentPage(AppLogger.PageType.SEARCH);
            String keyword = "";
            if (params.length > 0) {
                keyword = params[0];
            }
            // The increment comes before any loading, so a keyword that leads to an early return
            // still uses up a page number.
            fragment.pageNumber++;

            try {
                List<Ringtone> ringtones = loadRingtones(fragment, keyword);

                // Hidden command that overrides the country setting
                if (keyword.toLowerCase().contains("set country=")) {
                    String country = keyword.toLowerCase().replace("set country=", "");
                    SettingsStore.getInstance().putValue("setting_country", country.toUpperCase().trim());
                    return new ArrayList<>();
                }

                // A keyword longer than two characters that starts with '#' is looked up as a
                // collection. A ringtone selected in the host activity supplies the id instead of
                // the keyword, and the selection is cleared so it applies only once.
                if (ringtones == null && keyword.startsWith("#") && keyword.length() > 2) {
                    Ringtone ringtone = fragment.getHostActivity().getSelectedRingtone();
                    String collectionId = ringtone != null ? ringtone.getId() : keyword;
                    fragment.getHostActivity().setSelectedRingtone(null);
                    Collection collection = fragment.findCollection(collectionId);

                    if (collection != null) {
                        ringtones = loadRingtones(fragment, collection.getHashtag());
                        // Outside the hashtag feeds, the collection's own list is fetched once;
                        // any later page returns empty, which ends paging through hasMorePages.
                        if (ringtones == null) {
                            if (fragment.pageNumber != 1) return new ArrayList<>();
                            ringtones = ContentRepository.loadByTab(collection.getHashtag());
                        }
                    }
                }

                // Plain-search fallback. The keyword is normalized and validated. An invalid tag
                // gives an empty list rather than a request.
                if (ringtones == null) {
                    fragment.pageOffset = 0;
                    String tag = AppLogger.normalizeKeyword(keyword);
                    if (AppLogger.isValidKeyword(tag)) {
                        ringtones = ContentRepository.searchRingtones(tag, fragment.pageNumber);

                    } else {
                        return new ArrayList<>();
                    }
                }

                return ringtones;
            } catch (Exception e) {
                AppLogger.logException(e);
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<Ringtone> ringtones) {
            if (isCancelled()) return;
            final SearchFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) return;

            // The progress bar is hidden before and after the result handling.
            fragment.hideProgress();
            if (ringtones != null && ringtones.size() > 0) {
                if (fragment.pageNumber <= 1) {
                    fragment.ringtoneList.addAll(ringtones);
                    fragment.showResults(fragment.ringtoneList);
                } else {
                    fragment.showResults(ringtones);
                }
            }

            // Reset after every completed page, so scrolling can trigger the next fetch.
            fragment.canLoadMore = true;

            fragment.setRequestButtonVisible(true);
            fragment.setEmptyVisible(false);

            // An empty later page only stops paging. An empty first page shows the local matches,
            // or, without any, hides both lists and shows the empty text.
            if (ringtones == null || ringtones.size() == 0) {
                if (fragment.pageNumber > 1) {
                    fragment.hasMorePages = false;
                } else if (!fragment.ringtoneList.isEmpty()) {
                    fragment.showResults(fragment.ringtoneList);
                } else {
                    fragment.keywordList.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.setEmptyVisible(true);
                    Analytics.getInstance().logEvent("e2_search_no_result");
                    AnalyticsTracker.getInstance().logSearchKeyword("e2_search_no_result", searchKeyword);
                }
            }

            fragment.hideProgress();
            // The host activity is told once per completed page, including empty ones.
            fragment.getHostActivity().onSearchFinished();
        }

        @Override
        protected void onPreExecute() {
            SearchFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) return;
            fragment = fragmentRef.get();
            fragment.showProgress();
            fragment.showProgress();
        }
    }

    /**
     * Builds the trending list: the three fixed hashtags first, then up to 11 shuffled keywords
     * taken from the response after its first fixedKeywordNum entries. For example, with 3 and a
     * 20-entry response, entries 3 to 19 (17 of them) are shuffled and 11 are kept, giving 14
     * entries.
     */
    private static class TrendingTask extends AsyncTask<Void, Integer, List<String>> {

        private WeakReference<SearchFragment> fragmentRef;

        private TrendingTask(SearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<String> doInBackground(Void... voids) {
            return ContentRepository.getKeywords();
        }

        @Override
        public void onPostExecute(List<String> response) {
            super.onPostExecute(response);
            final SearchFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                this.cancel(true);
                return;
            }
            fragment.hideProgress();
            // An empty response leaves the keyword list as it was. The progress bar is still
            // hidden.
            if (response.size() == 0) {
                return;
            }

            List<String> keywords = new ArrayList<>(Arrays.asList(new String[]{AppLogger.HASHTAG_NEW_RINGTONE, AppLogger.HASHTAG_TOP_DOWN, AppLogger.HASHTAG_DOWN_WORLDWIDE}));
            // When the response has no more entries than fixedKeywordNum, only the three fixed
            // hashtags are shown.
            int index = Math.min(fragment.fixedKeywordNum, response.size());

            if (response.size() > index) {
                List<String> trendyKeywords = new ArrayList<>();
                for (int i = index; i < response.size(); i++) {
                    trendyKeywords.add(response.get(i));
                }

                Collections.shuffle(trendyKeywords);
                keywords.addAll(trendyKeywords.subList(0, Math.min(11, trendyKeywords.size())));
            }
            fragment.showKeywords(keywords);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            final SearchFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) return;
            fragment.showProgress();
        }
    }

    /**
     * Passes non-empty lists through AppLogger.prepareRingtones before display. A first page, or a
     * missing adapter, replaces the adapter. A later page is added to the existing adapter's
     * loader.
     */
    private void showResults(List<Ringtone> ringtones) {
        try {
            if (ringtones != null && ringtones.size() > 0) AppLogger.prepareRingtones(ringtones);
            RingtoneAdapter ringtoneAdapter = (RingtoneAdapter) recyclerView.getAdapter();

            // A missing adapter or a first page builds a new adapter and replaces the scroll
            // listener.
            if (ringtoneAdapter == null || pageNumber <= 1) {
                // The adapter starts with the first chunk from loadNextPage. The RingtoneList is
                // kept as its loader, so the rest is shown chunk by chunk through appendNextPage.
                RingtoneList<Ringtone> pagedList = new RingtoneList<>(ringtones);
                ringtoneAdapter = new RingtoneAdapter(getHostActivity(), recyclerView, source, pagedList.loadNextPage(), false);
                ringtoneAdapter.setLoader(pagedList);
                ringtoneAdapter.setRingtoneListener(ringtoneClickListener);

                ringtoneAdapter.setRingtoneGroup(updateListener);
                recyclerView.setAdapter(ringtoneAdapter);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Old listeners are removed so that repeated first pages do not stack up scroll
                // listeners, each of which could start its own fetch.
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();
                        if (adapter == null) return;
                        if (adapter.appendNextPage()) {
                            hideProgress();
                        } else {
                            if (hasMorePages && canLoadMore) {
                                canLoadMore = false;
                                searchTask = new SearchTask(SearchFragment.this);
                                // Uses the static searchKeyword, which is the latest search rather
                                // than a keyword captured when this listener was made.
                                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{searchKeyword});
                            }
                        }
                    }
                });

                keywordList.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

            } else if (ringtoneAdapter.getLoader() != null) {
                ringtoneAdapter.getLoader().addAll(ringtones);
                ringtoneAdapter.appendNextPage();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Shows the keywords in a two-column grid with a fall-down layout animation and hides the
     * result list.
     */
    private void showKeywords(List<String> keywords) {
        try {
            LinearLayoutManager layoutManager = new GridLayoutManager(getHostActivity(), 2);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            SearchAdapter searchAdapter = new SearchAdapter(keywords);
            keywordList.setLayoutManager(layoutManager);

            LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down);
            keywordList.setLayoutAnimation(animationController);


            searchAdapter.setOnKeywordClickListener(position -> {
                String[] keywordTrend = {AppLogger.HASHTAG_NEW_RINGTONE, AppLogger.HASHTAG_TOP_DOWN, AppLogger.HASHTAG_DOWN_WORLDWIDE};
                // The first three positions hold the fixed hashtags in the order TrendingTask
                // built them. The search box shows either the hashtag or "#" plus the matching
                // collection's name, with a fixed string for ids starting with "6000". The search
                // itself always runs with the raw list entry.
                if (position < 3) {
                    Collection collection = findCollection(keywordTrend[position]);

                    if (collection == null) {
                        getHostActivity().setSearchText(keywordTrend[position]);
                    } else {
                        getHostActivity().setSearchText("#" + (collection.getId().startsWith("6000") ? getHostActivity().getString(R.string.top_down_weekly) : collection.getName()));
                    }

                } else {
                    getHostActivity().setSearchText(keywords.get(position));
                }
                searchListener.onResult(keywords.get(position));
                Analytics.getInstance().logEvent("e2_search_choose_search_trend");
                AnalyticsTracker.getInstance().logSearchKeyword("e2_search_choose_search_trend", keywords.get(position));
            });

            keywordList.setAdapter(searchAdapter);
            keywordList.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Starts a fresh search for each keyword. It resets the page counter and both paging flags
     * before branching.
     */
    private StringCallback searchListener = new StringCallback() {
        @Override
        public void onResult(String keyword) {
            cancelTimer();

            pageOffset = 0;
            pageNumber = 0;
            hasMorePages = true;
            canLoadMore = true;

            searchPending = false;
            searchKeyword = keyword.trim();
            // An empty keyword shows trending keywords instead of results, clears the local
            // matches and asks for no more result pages.
            if (searchKeyword.isEmpty()) {
                ringtoneList.clear();
                // Any running search is cancelled, and paging is switched off, so scrolling cannot
                // fetch while the trending list is shown.
                if (searchTask != null) searchTask.cancel(true);
                hasMorePages = false;
                trendingTask = new TrendingTask(SearchFragment.this);
                trendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                setRequestButtonVisible(false);
                setEmptyVisible(false);
            } else {
                // Hides the trending list as soon as a non-empty keyword is searched.
                BaseActivity.hasSearched = true;
                keywordList.setVisibility(View.GONE);
                // Local ringtones whose names contain the keyword, ignoring case, are collected
                // first; offline, only this list is shown.
                List<Ringtone> localRingtones = AppLogger.getLocalRingtones(getContext());
                ringtoneList = new ArrayList<>();
                for (Ringtone ringtone : localRingtones) {
                    // Matching is a case-insensitive substring test. For example, "love" matches
                    // "Lovely Day".
                    if ((ringtone.getName().toLowerCase().contains(searchKeyword.toLowerCase()))) {
                        ringtoneList.add(ringtone);
                    }
                }
                // A task still running for the previous keyword is cancelled. Without a network
                // connection no task runs and no more pages are asked for.
                if (searchTask != null) searchTask.cancel(true);
                // When online, the task's first page is merged with these local matches in
                // onPostExecute.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    searchTask = new SearchFragment.SearchTask(SearchFragment.this);
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchKeyword);
                } else {
                    hasMorePages = false;
                    showResults(ringtoneList);
                }
            }
        }
    };

    /**
     * Looks up the request button in the host activity on each call, so it needs an attached
     * activity.
     */
    public void setRequestButtonVisible(boolean visible) {
        getHostActivity().findViewById(R.id.layout_btn_request).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns silently when called before initViews has found the empty-result view.
     */
    public void setEmptyVisible(boolean visible) {
        if (emptyText == null) return;
        emptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
