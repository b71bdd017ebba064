// Stand-in for a private store-link library (not served here): opens a package's store page, the same
// way as ExitDialog.openLink.
package lib.market.util;

import android.app.Activity;

import lib.exit.dialog.ExitDialog;

public final class MarketHelper {
    private MarketHelper() {
    }

    public static void openStorePage(Activity activity, String packageName) {
        ExitDialog.openLink(activity, packageName);
    }
}
