// Stand-in for a private helper library (not served here): network check and name check.
package toolkit.helper.check;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Validator {
    private Validator() {
    }

    /** True when the active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True for null, blank, or under 2 characters once trimmed. */
    public static boolean isNameInvalid(String name) {
        return name == null || name.trim().length() < 2;
    }
}
