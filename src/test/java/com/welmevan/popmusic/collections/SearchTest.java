/*
 * Drives the search screen as a user does, against the test server. It covers results and paging,
 * # collections, offline search, suggestions, the trending keyword grid, a deep link and the
 * country command. pointAtServer aims the config URL at the server once per class. Before each
 * test, awaitConfig waits until the store holds full data and the AsyncTask pool is idle, then
 * pins the country to US. openSearch reaches the screen through the main screen's search icon,
 * search types a keyword and presses enter, results waits for rows and reads their names, and
 * events reads an analytics counter.
 */
package com.welmevan.popmusic.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.popmusic.collections.loader.ServerConfig;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.ui.RingAutoCompleteTextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;

/** Search, suggestions, the keyword grid and the country command, reached as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ServerStandInTest {

    @BeforeClass
    public static void pointAtServer() {
        ServerConfig.hostingConfigUrl = server.base() + "/config/configs.json";
    }

    /** The app has its server settings; the bundled lists are those of the US. */
    @Before
    public void awaitConfig() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A completed count equal to the task count means every task submitted so far has
        // finished; both conditions are polled together.
        LauncherStartTest.waitFor(() -> SettingsStore.getInstance().isFullData() && pool.getCompletedTaskCount() == pool.getTaskCount());
        SettingsStore.getInstance().putValue("setting_country", "US");
    }

    /** Taps the top-bar search icon of the main screen and opens the search screen it starts. */
    static SearchActivity openSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_topbar_icon_search).performClick();
        // The tap only queues an intent, so open builds the search screen from it after checking
        // that the intent targets SearchActivity.
        return open(shadowOf(main).getNextStartedActivity());
    }

    static SearchActivity open(Intent intent) throws Exception {
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Runs work that setup posted to the main looper before the caller reads any views.
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    /** Types the keyword and presses enter. */
    static void search(SearchActivity search, String keyword) {
        RingAutoCompleteTextView box = search.findViewById(R.id.edt_search);
        box.setText(keyword);
        // Only a key-down event is sent; no key-up follows it.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static List<String> results(SearchActivity search) throws Exception {
        RecyclerView list = search.findViewById(R.id.list_ringtone);
        // Waits until the list is visible with at least one child before reading names, since
        // results arrive from the background.
        LauncherStartTest.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return LauncherStartTest.rowNames(list);
    }

    static int events(String name) {
        // Counters live in the private analytics preferences; an event never logged reads as 0.
        return MainApplication.getInstance().getSharedPreferences("analytics", Context.MODE_PRIVATE).getInt(name, 0);
    }

    static List<String> suggestions(RingAutoCompleteTextView box) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < box.getAdapter().getCount(); i++) {
            // Every adapter item is cast to Ringtone, the # collection entries included.
            names.add(((Ringtone) box.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void deepLinkOpensTheSearchForItsKey() throws Exception {
        ShadowChoreographer.setPaused(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://nhacchuong.vn/bai-hat/bright-marimba.html"));
        StartActivity start = Robolectric.buildActivity(StartActivity.class, link).setup().get();
        // Two seconds of looper time let the splash finish its start-up before the start button is
        // tapped. The main screen built from its intent then starts the search itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        start.findViewById(R.id.txt_start).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        SearchActivity search = open(shadowOf(main).getNextStartedActivity());
        // The hyphen of the link's slug comes through as a space in the box.
        assertEquals("bright marimba", ((TextView) search.findViewById(R.id.edt_search)).getText().toString());
        assertEquals("Bright Marimba", results(search).get(0));
    }

    @Test
    public void localMatchesComeFirstThenServerResultsPagedByScrolling() throws Exception {
        SearchActivity search = openSearch();
        search(search, "digital");
        List<String> rows = results(search);
        // The local match comes first and a server result second. Scrolling far down should then
        // page in more rows; the assertion message reports both counts if it does not.
        assertEquals("Digital Beep", rows.get(0));
        assertEquals("Morning Bells", rows.get(1));
        RecyclerView list = search.findViewById(R.id.list_ringtone);
        int shown = list.getAdapter().getItemCount();
        list.scrollBy(0, 10000);
        LauncherStartTest.waitFor(() -> list.getAdapter().getItemCount() > shown);
        assertTrue(list.getAdapter().getItemCount() + " rows after " + shown, list.getAdapter().getItemCount() > shown);
    }

    @Test
    public void hashtagOpensACollectionAndNoResultOffersTheRequest() throws Exception {
        SearchActivity search = openSearch();
        int opened = events("e2_open_collection");
        // Searching a hashtag opens that collection and counts one open event.
        search(search, "#pop");
        assertEquals("Morning Bells", results(search).get(0));
        assertEquals(opened + 1, events("e2_open_collection"));

        // A query with no match shows the empty label together with the request button.
        search(search, "q");
        LauncherStartTest.waitFor(() -> search.findViewById(R.id.tv_emty_result).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_emty_result).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_btn_request).getVisibility());
    }

    @Test
    public void aNewKeywordDropsTheResultsStillComingForTheLastOne() throws Exception {
        SearchActivity search = openSearch();
        search(search, "digital");
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits up to about 2 s for the first search's tasks to finish before the second keyword
        // is sent. Afterwards the empty label must show and the list stay hidden, so nothing from
        // "digital" remains on screen.
        for (int i = 0; i < 100 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
            Thread.sleep(20);
        }
        search(search, "q");
        LauncherStartTest.waitFor(() -> search.findViewById(R.id.tv_emty_result).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_emty_result).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.list_ringtone).getVisibility());
    }

    @Test
    public void offlineTheLocalMatchesAreShown() throws Exception {
        SearchActivity search = openSearch();
        // With no active network the device looks offline, and exactly one local row is expected.
        shadowOf(search.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        search(search, "digital");
        assertEquals("[Digital Beep]", results(search).toString());
    }

    @Test
    public void typingSuggestsRingtonesAndHashListsCollections() throws Exception {
        SearchActivity search = openSearch();
        RingAutoCompleteTextView box = search.findViewById(R.id.edt_search);
        // Focus is given first, and "so" must yield at most five suggestions, with Soft Piano
        // second.
        box.requestFocus();
        box.setText("so");
        LauncherStartTest.waitFor(() -> box.getAdapter().getCount() > 0);
        assertTrue(box.getAdapter().getCount() <= 5);
        assertEquals("Soft Piano", suggestions(box).get(1));

        // "#" alone must list exactly three collections in this order.
        box.setText("#");
        LauncherStartTest.waitFor(() -> box.getAdapter().getCount() == 3);
        assertEquals("[#topTrending, #Pop, #Rock]", suggestions(box).toString());
        // Robolectric reports the window as not visible, so the list is shown as the widget would.
        box.showDropDown();
        // Lets the shown drop-down settle. Picking position 1 writes #Pop into the box, opens that
        // collection and counts one open event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int opened = events("e2_open_collection");
        ListPopupWindow dropDown = ShadowListPopupWindow.getLatestListPopupWindow();
        dropDown.performItemClick(1);
        assertEquals("#Pop", box.getText().toString());
        assertEquals("Morning Bells", results(search).get(0));
        assertEquals(opened + 1, events("e2_open_collection"));
    }

    @Test
    public void aQueryEditedToBlankBeforeItsSuggestionsComeHidesTheLoadingIndicator() throws Exception {
        SearchActivity search = openSearch();
        RingAutoCompleteTextView box = search.findViewById(R.id.edt_search);
        View loading = search.findViewById(R.id.pb_loading_indicator);
        box.requestFocus();
        box.setText("so");
        // The indicator shows as soon as "so" is typed. Editing to blank before suggestions arrive
        // and idling one second must hide it again.
        assertEquals(View.VISIBLE, loading.getVisibility());
        box.setText(" ");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void emptyBoxShowsTrendingKeywordsThatSearchWhenTapped() throws Exception {
        SearchActivity search = openSearch();
        RecyclerView grid = search.findViewById(R.id.list_keyword);
        // Waits for exactly seven tiles.
        LauncherStartTest.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 7);
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            tiles.add(((TextView) grid.getChildAt(i).findViewById(R.id.name_item)).getText().toString());
        }
        // The three tops, then the bundled statistics after the first fixedKeywordNum (4), shuffled.
        assertEquals("#" + search.getString(R.string.top_new), tiles.get(0));
        // The four shuffled tiles are sorted through a TreeSet, so the comparison does not depend
        // on their order.
        assertEquals("[alarm, beep, bells, classic phone]", new TreeSet<>(tiles.subList(3, 7)).toString());

        // The tile is found by its text and its inner layout is clicked; the keyword must fill the
        // box and be searched.
        grid.getChildAt(tiles.indexOf("beep")).findViewById(R.id.layout_keyword).performClick();
        assertEquals("beep", ((TextView) search.findViewById(R.id.edt_search)).getText().toString());
        assertEquals("Digital Beep", results(search).get(0));

        // After scrolling the results, back clears the box and the grid comes again, not a result page.
        RecyclerView list = search.findViewById(R.id.list_ringtone);
        int shown = list.getAdapter().getItemCount();
        list.scrollBy(0, 10000);
        LauncherStartTest.waitFor(() -> list.getAdapter().getItemCount() > shown);
        search.findViewById(R.id.layout_top_icon_back).performClick();
        LauncherStartTest.waitFor(() -> grid.getVisibility() == View.VISIBLE);
        // The real sleep gives background threads time to post, and idling then runs anything
        // posted late. The grid must still be showing without the empty label.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.tv_emty_result).getVisibility());
    }

    @Test
    public void setCountryCommandSetsTheCountry() throws Exception {
        SearchActivity search = openSearch();
        search(search, "set country=vn");
        // Typing the command as a search must set the country to upper-case VN. It is polled
        // because it need not take effect at once.
        LauncherStartTest.waitFor(() -> "VN".equals(SettingsStore.getInstance().getCountry()));
        assertEquals("VN", SettingsStore.getInstance().getCountry());
    }
}
