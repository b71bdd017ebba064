// Stand-in for a private more-apps library (not served here), under its short name: a(json)
// keeps the latest more-apps answer the app hands over.
package l.a.a.h;

public final class b {
    private static volatile String hotApps = "";

    public static void a(String json) {
        hotApps = json == null ? "" : json;
    }
}
