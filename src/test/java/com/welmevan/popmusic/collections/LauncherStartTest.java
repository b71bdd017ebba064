/*
 * Drives a cold start from the launcher intent, through the splash, into the main screen. It
 * checks that the home list shows a bundled ringtone and that a first-open time was stored. It
 * also holds two helpers the other test classes use: waitFor, which alternates real sleeps with
 * simulated main-looper time, and rowNames, which reads the ringtone names of the laid-out rows.
 */
package com.welmevan.popmusic.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.popmusic.collections.prefs.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs at most 100 rounds of 20 ms real sleep plus 100 ms of looper time, about 2 s real
        // and 10 s simulated in all. It returns quietly when the rounds run out, so the caller's
        // own assertion is what fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The names on the rows of a list, as the user sees them. */
    static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only rows laid out as children are read, so rows scrolled out of view are not listed;
        // children without a ringtone_list_name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.ringtone_list_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void launcherOpensTheHomeListOfTheBundledRingtones() throws Exception {
        Intent launcher = MainApplication.getInstance().getPackageManager().getLaunchIntentForPackage(MainApplication.getInstance().getPackageName());
        // The launcher intent must point at StartActivity, so building StartActivity from it
        // matches a real cold start.
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        // The country is stored before the splash is built, so the launch starts with it already
        // set.
        SettingsStore.getInstance().setCountry("VN");
        // The splash bars animate without end: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);

        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class, launcher).setup();
        StartActivity start = splash.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, start.findViewById(R.id.container_start).getVisibility());
        start.findViewById(R.id.txt_start).performClick();
        // Tapping start must finish the splash, and the splash's next started intent is then used
        // to build the main screen.
        assertTrue(start.isFinishing());
        splash.pause().stop().destroy();

        Intent main = shadowOf(start).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_ringtone);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertNotNull(list.getAdapter());
        assertTrue(rowNames(list).toString(), rowNames(list).contains("Nhac Chuong Vui"));
        assertTrue(SettingsStore.getInstance().getLong("FirstOpenTime", 0L) > 0);
    }
}
