// Stand-in for a private exit-dialog library (not served here): what the exit dialog is built on.
// The context and prefs are used; the more-apps URLs and domain are kept and unused.
package lib.exit.dialog.config;

import android.content.Context;
import android.content.SharedPreferences;

public class ExitConfig {
    private Context context;
    private String hotUrl;
    private String storageUrl;
    private SharedPreferences prefs;
    private String domain;

    private ExitConfig() {
    }

    public static ExitConfig create() {
        return new ExitConfig();
    }

    public ExitConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public ExitConfig setHotUrl(String hotUrl) {
        this.hotUrl = hotUrl;
        return this;
    }

    public ExitConfig setStorageUrl(String storageUrl) {
        this.storageUrl = storageUrl;
        return this;
    }

    public ExitConfig setPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
        return this;
    }

    public ExitConfig setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }
}
