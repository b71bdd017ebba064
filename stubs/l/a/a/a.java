// Stand-in for a private more-apps library (not served here), under its short name: l(context, pkg)
// opens that package's store page through moreapps.sdk.core.LinkOpener.
package l.a.a;

import android.content.Context;

import moreapps.sdk.core.LinkOpener;

public final class a {
    private a() {
    }

    public static void l(Context context, String appKeyOrPackage) {
        LinkOpener.open(context, appKeyOrPackage);
    }
}
