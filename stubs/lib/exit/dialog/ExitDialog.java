// Stand-in for a private exit-dialog library (not served here): an AlertDialog asking to exit. "Exit"
// opens the app's rate-on-exit screen (action lib.exit.dialog.RATE) unless the prefs say
// "dontshowagain", else calls finishAffinity() on the config's activity; closing it any other way sends
// Intent("CLOSE_WAIT") with extra showRater=true through the config's context. openLink opens an
// http(s) URL, or a package's store page (market://, falling back to the Play web page).
package lib.exit.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import lib.exit.dialog.config.ExitConfig;

public class ExitDialog {
    private final ExitConfig config;
    private boolean exiting;

    private ExitDialog(ExitConfig config) {
        this.config = config;
    }

    public static ExitDialog with(ExitConfig config) {
        return new ExitDialog(config);
    }

    public void show() {
        final Context context = config.getContext();
        if (context == null) return;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        new AlertDialog.Builder(context)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Exit", (dialog, which) -> {
                    exiting = true;
                    Intent rate = new Intent("lib.exit.dialog.RATE").setPackage(context.getPackageName());
                    SharedPreferences prefs = config.getPrefs();
                    if ((prefs == null || !prefs.getBoolean("dontshowagain", false))
                            && rate.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(rate);
                    } else if (context instanceof Activity) {
                        ((Activity) context).finishAffinity();
                    }
                })
                .setNegativeButton("Later", (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> {
                    if (!exiting) {
                        context.sendBroadcast(new Intent("CLOSE_WAIT").putExtra("showRater", true));
                    }
                })
                .show();
    }

    /** Opens an http(s) URL, or the store page of a package name. */
    public static void openLink(Context context, String link) {
        if (context == null || link == null || link.trim().isEmpty()) return;
        String value = link.trim();
        if (value.startsWith("http://") || value.startsWith("https://")) {
            try {
                start(context, Uri.parse(value));
            } catch (ActivityNotFoundException e) {
                Log.w("ExitDialog", "nothing can open " + value, e);
            }
            return;
        }
        try {
            start(context, Uri.parse("market://details?id=" + value));
        } catch (ActivityNotFoundException e) {
            try {
                start(context, Uri.parse("https://play.google.com/store/apps/details?id=" + value));
            } catch (ActivityNotFoundException e2) {
                Log.w("ExitDialog", "nothing can open " + value, e2);
            }
        }
    }

    private static void start(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
