/*
 * Checks, without a server, the rules that search rests on. These are keyword normalising and
 * validation in AppLogger, the search key StartActivity derives from a deep link or an extra,
 * RingtoneList paging, and when EndlessScrollListener asks for more. Each test builds its own
 * objects, so the tests share no state.
 */
package com.welmevan.popmusic.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.RingtoneList;
import com.welmevan.popmusic.collections.pagination.EndlessScrollListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules search rests on: keywords, deep links and paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    @Test
    public void keywordsAreNormalisedAndChecked() {
        // Trims, lower-cases and collapses any run of whitespace, a tab included, into one space.
        assertEquals("nhac tre hay", AppLogger.normalizeKeyword("  Nhac   TRE\thay "));
        // One letter padded with spaces fails while "ab" passes, and null is rejected rather than
        // throwing.
        assertFalse(AppLogger.isValidKeyword(" a "));
        assertFalse(AppLogger.isValidKeyword(null));
        assertTrue(AppLogger.isValidKeyword("ab"));
        // Suggestions start at one character: "#" alone lists the collections.
        assertTrue(AppLogger.isValidQuery("#"));
        assertFalse(AppLogger.isValidQuery(" "));
        // An email needs a dot in its domain part, and an empty string is rejected.
        assertTrue(AppLogger.isValidEmail("me@mail.com"));
        assertFalse(AppLogger.isValidEmail("me@mail"));
        assertFalse(AppLogger.isValidEmail(""));
    }

    /** The key the splash hands to the main screen for a link and an onSearchKey extra. */
    static String searchKey(String link, String extra) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra("onSearchKey", extra);
        // The splash is only created, not resumed, and its start button is tapped by hand. The key
        // is read from the intent this starts and is null when the link gives none.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).create().get();
        start.findViewById(R.id.txt_start).performClick();
        return shadowOf(start).getNextStartedActivity().getStringExtra("onSearchKey");
    }

    @Test
    public void deepLinksGiveTheirSearchKey() {
        ShadowChoreographer.setPaused(true);
        // Cases traced: a song page drops .html and turns - and _ into spaces; a search path
        // decodes + and %20; ".." becomes one space; the two top pages map to fixed keys; an
        // unrelated page yields null; and an onSearchKey extra wins over the link.
        assertEquals("nhac tre hay", searchKey("https://nhacchuong.vn/bai-hat/nhac-tre_hay.html", null));
        assertEquals("pop hits remix", searchKey("https://nhacchuong.vn/tim-kiem/pop+hits%20remix", null));
        assertEquals("a b", searchKey("https://nhacchuong.vn/danh-muc/a..b", null));
        assertEquals("topnew", searchKey("https://nhacchuong.vn/top-news", null));
        assertEquals("topdown", searchKey("https://nhacchuong.vn/top-downloads", null));
        assertNull(searchKey("https://nhacchuong.vn/lien-he", null));
        assertEquals("piano", searchKey("https://nhacchuong.vn/tim-kiem/rock", "piano"));
    }

    @Test
    public void ringtoneListHandsOutPagesInOrderAlsoAfterItGrows() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < 45; i++) {
            items.add(i);
        }
        RingtoneList<Integer> list = new RingtoneList<>(items);
        // Pages hold 20 items, so 45 items give 0–19, then 20–39, then 40–44. After that
        // hasMorePages is false and a further call returns an empty list rather than failing.
        assertEquals(20, list.loadNextPage().size());
        assertEquals(Integer.valueOf(20), list.loadNextPage().get(0));
        assertEquals(Arrays.asList(40, 41, 42, 43, 44), list.loadNextPage());
        assertFalse(list.hasMorePages());
        assertTrue(list.loadNextPage().isEmpty());

        // Items added later continue after the cursor, so the next page starts at 45 and holds
        // just the two new items.
        list.addAll(Arrays.asList(45, 46));
        assertTrue(list.hasMorePages());
        assertEquals(Arrays.asList(45, 46), list.loadNextPage());
        assertFalse(list.hasMorePages());
    }

    @Test
    public void endlessScrollAsksOnceNearTheEndUntilTheListGrows() {
        int[] state = {20, 10, 0}; // items, last visible row, pages asked for
        // Overridden so the test sets the item count and the last visible row directly, without a
        // laid-out list.
        LinearLayoutManager layout = new LinearLayoutManager(MainApplication.getInstance()) {
            @Override
            public int getItemCount() {
                return state[0];
            }

            @Override
            public int findLastVisibleItemPosition() {
                return state[1];
            }
        };
        EndlessScrollListener listener = new EndlessScrollListener(layout) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                state[2]++;
            }
        };
        // Row 10 of 20 is not near enough to the end, but row 15 is; the second scroll at 15 does
        // not ask again while the count stays 20.
        listener.onScrolled(null, 0, 10);
        assertEquals(0, state[2]);
        state[1] = 15;
        listener.onScrolled(null, 0, 10);
        listener.onScrolled(null, 0, 10);
        assertEquals(1, state[2]);
        // Growing the list to 40 re-arms the listener, yet row 15 is now far from the end; only
        // row 35 brings the second request.
        state[0] = 40;
        listener.onScrolled(null, 0, 10);
        assertEquals(1, state[2]);
        state[1] = 35;
        listener.onScrolled(null, 0, 10);
        assertEquals(2, state[2]);
    }
}
