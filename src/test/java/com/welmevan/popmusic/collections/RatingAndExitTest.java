/*
 * Drives the rating invite shown after a ringtone is set and the exit-dialog flow of the main
 * screen. It checks what reaches the test server, which intents start and which settings are
 * stored. Before each test, openMain loads the config, opens a fresh main screen and clears the
 * static feedback-cancelled flag; clear turns the rater back on afterwards. Helpers build a detail
 * screen and close its success dialog by broadcast, tap a star on the rating bar, drain the queue
 * of started intents and poll for the next POST.
 */
package com.welmevan.popmusic.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.welmevan.popmusic.collections.dialogs.DialogExitActivity;
import com.welmevan.popmusic.collections.dialogs.DialogSettingRingtoneSuccess;
import com.welmevan.popmusic.collections.model.Ringtone;
import com.welmevan.popmusic.collections.prefs.SettingsStore;
import com.welmevan.popmusic.collections.ui.rate.RatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingAndExitTest extends ServerStandInTest {
    MainActivity main;

    @Before
    public void openMain() throws Exception {
        loadConfig();
        main = MainScreenTest.openMain();
        // Static, so a value set by an earlier test in the same process would otherwise carry
        // over.
        BaseActivity.isFeedbackCancelled = false;
    }

    @After
    public void clear() {
        // Also static; restored so later tests start with the rater enabled.
        MainActivity.setShowRater(true);
    }

    /** The detail screen after a ringtone is set, its success dialog closed. */
    static void closeSuccessDialogOnDetail() {
        Intent intent = new Intent().putExtra("KeyRingtone", new Gson().toJson(Ringtone.newRingtone("101", "Morning Bells", "ot/morning_bells.mp3")))
                .putExtra("KeyPositionRingtone", 0);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Broadcasts the close as if it came from the success dialog with isApproved false. The
        // detail screen must finish, and any invite it raises becomes the latest dialog.
        MainApplication.getInstance().sendBroadcast(new Intent("CloseDetailActivity")
                .putExtra("SendFrom", DialogSettingRingtoneSuccess.class.getSimpleName()).putExtra("isApproved", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
    }

    static void rate(Dialog dialog, int stars) {
        RatingBar bar = dialog.findViewById(R.id.ratingBar);
        // Stars count from 1, so rate(dialog, 2) clicks child index 1; a value of 0 would ask for
        // child -1, which is null.
        bar.getChildAt(stars - 1).performClick();
        dialog.findViewById(R.id.btn_rate).performClick();
    }

    static Intent lastStarted(MainActivity activity) {
        // Drains every queued started intent and returns the last one, or null if none was queued.
        // It leaves the queue empty, so a later call sees only newer starts.
        Intent last = null;
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            last = next;
        }
        return last;
    }

    /** The next POST the server receives. */
    String nextPost(int before) throws InterruptedException {
        // Polls up to 200 times at 20 ms (about 4 s). If no POST arrives, get(before) throws
        // instead of returning null.
        for (int i = 0; i < 200 && server.posts().size() <= before; i++) {
            Thread.sleep(20);
        }
        return server.posts().get(before);
    }

    @Test
    public void aLowRatingAfterSettingARingtoneSendsFeedbackAndFiveStarsOpenTheStore() throws Exception {
        int before = server.posts().size();
        closeSuccessDialogOnDetail();
        Dialog invite = ShadowDialog.getLatestDialog();
        // Liking the invite leads to the star rating; two stars plus a ticked preset reason and
        // send must post feedback typed ringtone_101 with star 2 and close the invite.
        invite.findViewById(R.id.btn_like_invite).performClick();
        rate(invite, 2);
        ((android.widget.CheckBox) invite.findViewById(R.id.feedback_default_1)).setChecked(true);
        invite.findViewById(R.id.btn_send).performClick();
        String post = nextPost(before);
        assertTrue(post, post.contains("\"type\":\"ringtone_101\"") && post.contains("\"star\":2"));
        assertFalse(invite.isShowing());

        // A second detail screen brings the invite again. Five stars and rate then open the store
        // page for this package and set rate_app_key.
        closeSuccessDialogOnDetail();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btn_like_invite).performClick();
        rate(again, 5);
        again.findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertTrue(SettingsStore.getInstance().getBoolean("rate_app_key"));
    }

    @Test
    public void aDismissedInviteIsNotShownAgain() {
        closeSuccessDialogOnDetail();
        Dialog invite = ShadowDialog.getLatestDialog();
        // After a dislike, another detail screen raises no new dialog, so the latest dialog is
        // still the same object.
        invite.findViewById(R.id.btn_dislike_invite).performClick();
        assertFalse(invite.isShowing());
        closeSuccessDialogOnDetail();
        assertTrue(ShadowDialog.getLatestDialog() == invite);
    }

    @Test
    public void exitLaterKeepsTheAppAndExitAsksForARatingWhoseNoLeadsToFeedback() throws Exception {
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The negative (later) button keeps the main screen open and hides its loading progress.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, main.findViewById(R.id.progress_loading_home).getVisibility());

        main.onBackPressed();
        // The positive button starts the exit rating screen; lastStarted skips any intents queued
        // earlier and returns the last one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent rate = lastStarted(main);
        assertEquals("lib.exit.dialog.RATE", rate.getAction());
        org.robolectric.android.controller.ActivityController<DialogExitActivity> exitController =
                Robolectric.buildActivity(DialogExitActivity.class, rate).setup();
        DialogExitActivity exitRate = exitController.get();
        int before = server.posts().size();
        // Answering no opens the feedback form. Sending posts the typed text with type exit and
        // finishes the screen, which is then taken down so it does not linger.
        exitRate.findViewById(R.id.btn_rate_no).performClick();
        ((EditText) exitRate.findViewById(R.id.feedbackForm)).setText("more rock please");
        exitRate.findViewById(R.id.btn_rate_send).performClick();
        String post = nextPost(before);
        assertTrue(post, post.contains("\"content\":\"more rock please\"") && post.contains("\"type\":\"exit\""));
        assertTrue(exitRate.isFinishing());
        exitController.pause().stop().destroy();

        // With dontshowagain set, exit starts no rating screen and the main screen finishes. The
        // lastStarted call before the click drains older intents, so the null afterwards refers
        // only to this click.
        SettingsStore.getInstance().put("dontshowagain", true);
        main.onBackPressed();
        lastStarted(main);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lastStarted(main));
        assertTrue(main.isFinishing());
    }
}
