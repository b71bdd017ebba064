/*
 * Checks the ringtone request form reached from an empty search. The form must refuse bad names or
 * emails without posting and must post a complete request to the test server. pointAtServer aims
 * ServerConfig at the server's config once per class. fill types the three fields and taps the
 * button found by its Submit text, and shown reads whether an error label is visible.
 */
package com.welmevan.popmusic.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.welmevan.popmusic.collections.loader.ServerConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The request form, opened from the search screen's request button. */
@RunWith(RobolectricTestRunner.class)
public class RequestRingtoneTest extends ServerStandInTest {

    @BeforeClass
    public static void pointAtServer() {
        ServerConfig.hostingConfigUrl = server.base() + "/config/configs.json";
    }

    static void fill(RequestRingtoneActivity form, String name, String singer, String email) {
        ((EditText) form.findViewById(R.id.edt_name)).setText(name);
        ((EditText) form.findViewById(R.id.edt_singger)).setText(singer);
        ((EditText) form.findViewById(R.id.edt_mail)).setText(email);
        // The button is found by its text, not by id, and the first match is clicked; if no view's
        // text matches, get(0) throws.
        ArrayList<View> submit = new ArrayList<>();
        form.getWindow().getDecorView().findViewsWithText(submit, "Submit", View.FIND_VIEWS_WITH_TEXT);
        submit.get(0).performClick();
    }

    static boolean shown(RequestRingtoneActivity form, int id) {
        return form.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void formChecksItsFieldsAndPostsAGoodRequest() throws Exception {
        // awaitConfig is an instance method, so a throwaway SearchTest is made just to run it.
        new SearchTest().awaitConfig();
        SearchActivity search = SearchTest.openSearch();
        // A query expected to find nothing, which is what brings up the request button.
        SearchTest.search(search, "q");
        LauncherStartTest.waitFor(() -> search.findViewById(R.id.layout_btn_request).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.layout_btn_request).performClick();
        RequestRingtoneActivity form = Robolectric.buildActivity(RequestRingtoneActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();

        // Blank fields show both errors. An email with no dot after the @ fails only the email. A
        // one-letter name padded with spaces fails only the name. None of these may reach the
        // server.
        fill(form, "", "", "");
        assertTrue(shown(form, R.id.tv_name_error) && shown(form, R.id.tv_email_error));
        fill(form, "Lac Troi", "Son Tung", "me@mail");
        assertTrue(!shown(form, R.id.tv_name_error) && shown(form, R.id.tv_email_error));
        fill(form, " a ", "Son Tung", "me@mail.com");
        assertTrue(shown(form, R.id.tv_name_error) && !shown(form, R.id.tv_email_error));
        assertTrue(server.posts().isEmpty());

        // Switches the request to the update type, as the "type":"update" in the later post shows.
        form.findViewById(R.id.txt_request_update).performClick();
        fill(form, "Lac Troi", "Son Tung", "me@mail.com");
        // A valid fill finishes the form. The first recorded POST goes to /api/ringtones.json with
        // the title as its first field, carries email, singer, type and appId, and a toast
        // confirms it.
        LauncherStartTest.waitFor(() -> form.isFinishing());
        String post = server.posts().get(0);
        assertTrue(post, post.startsWith("/api/ringtones.json {\"title\":\"Lac Troi\""));
        assertTrue(post, post.contains("\"email\":\"me@mail.com\"") && post.contains("\"singer\":\"Son Tung\"")
                && post.contains("\"type\":\"update\"") && post.contains("\"appId\":\"" + form.getPackageName() + "\""));
        assertEquals(form.getString(R.string.msg_after_request), ShadowToast.getTextOfLatestToast());
    }
}
