/*
 * Launches the app the way a home-screen launcher would under Robolectric, then prints the visible
 * text of the splash and main screens instead of asserting anything. A local AppServer serving
 * files from stubs/appserver/data is started once for the class, and the static ServerConfig
 * config and country URLs are pointed at it before any launch. The launch goes from splash to main
 * through the intent the splash started. A recursive walk prints each visible TextView and indents
 * the rows inside a RecyclerView.
 */
package com.welmevan.popmusic.collections;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.popmusic.collections.loader.ServerConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;

import appserver.AppServer;

/**
 * Starts the app as a launcher does, with Robolectric as its host and the server stand-in up,
 * and prints what the main screen shows. Run with: mvn -B -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    /**
     * Shared by both class-level hooks: it is started before the test and stopped after it.
     */
    static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start(new File("stubs/appserver/data"));
        ServerConfig.hostingConfigUrl = server.base() + "/config/configs.json";
        ServerConfig.countryUrl = server.base() + "/country/code.txt";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launch() throws Exception {
        // With frames paused, only looper time moves animations forward, so the idles below are
        // what drive the splash.
        ShadowChoreographer.setPaused(true);
        MainApplication app = MainApplication.getInstance();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        print("Start screen", splash.get().getWindow().getDecorView());
        // The start button is tapped only when its container is showing; otherwise the test takes
        // whatever intent the splash started without a tap, if any.
        if (splash.get().findViewById(R.id.container_start).getVisibility() == View.VISIBLE) {
            splash.get().findViewById(R.id.txt_start).performClick();
        }
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        // The splash goes through pause, stop and destroy before the main screen is built from the
        // captured intent.
        splash.pause().stop().destroy();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_ringtone);
        // Waits for the first row, then idles four more simulated seconds so later loads and
        // posted work land before the screen is printed.
        LauncherStartTest.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        print("Main screen", activity.findViewById(R.id.drawer_layout));
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        printTexts(root, "");
    }

    /**
     * Depth-first walk. An invisible view is skipped together with all its children, because the
     * return comes before the child loop. A RecyclerView adds two spaces of indent for everything
     * beneath it, and a TextView with empty text prints nothing.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView) {
            System.out.println(indent + "list:");
            indent += "  ";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
