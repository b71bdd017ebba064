// Stand-in for a private more-apps library (not served here): opens an app's URL or store page,
// handing on to ExitDialog.openLink.
package moreapps.sdk.core;

import android.content.Context;

import lib.exit.dialog.ExitDialog;

public final class LinkOpener {
    private LinkOpener() {
    }

    public static void open(Context context, String url) {
        ExitDialog.openLink(context, url);
    }
}
