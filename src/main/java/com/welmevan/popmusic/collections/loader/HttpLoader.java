/*
 * Fetches url content over HTTP with OkHttp. getData passes through a small in-memory text cache,
 * loadData reads a whole body as text, and openStream returns a raw body stream for downloads. The
 * text and stream paths skip empty and loopback links and stop when the network is off or not
 * allowed. On failure they retry once on a url from getFailoverUrl, which is rewritten from
 * ServerConfig's static failover bases. Socket errors feed NetworkErrorNotifier instead, and the
 * final failures of the other errors can go to Crashlytics.
 */
package com.welmevan.popmusic.collections.loader;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welmevan.popmusic.collections.MainApplication;
import com.welmevan.popmusic.collections.R;
import com.welmevan.popmusic.collections.ReportedException;
import com.welmevan.popmusic.collections.common.AppLogger;
import com.welmevan.popmusic.collections.common.NetworkUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * Holds the shared response cache and the download paths with one failover retry to another host.
 * All state is static; only the response cache is guarded, by a lock on itself.
 */
public class HttpLoader {
    static {
        // Follow redirects (3xx) automatically
        HttpURLConnection.setFollowRedirects(true);
    }

    public static String userAgentHeader = "User-Agent";
    /**
     * Prepended to the system http.agent property to form the User-Agent that openConnection
     * sends.
     */
    public static String userAgentPrefix = "TPcom/3.0 ";
    /**
     * Maps the hash of a trimmed url to its body text; an empty string marks a load that is still
     * running.
     */
    private static final SparseArray<String> responseCache = new SparseArray<>();

    /**
     * Also empties ContentRepository's caches, then asks the runtime for a garbage collection.
     */
    public static void clearCache() {
        synchronized (responseCache) {
            responseCache.clear();
        }
        ContentRepository.clearCaches();
        System.gc();
    }

    private static String getCachedData(String url) {
        final Integer key = (url.indexOf("mobileid=") > 0 ? url.substring(0, url.indexOf("mobileid=")) : url).replace(ServerConfig.getInstance().getServer(), "").hashCode();

        synchronized (responseCache) {
            // The empty placeholder of a load still under way is no data, so this call loads too.
            if (!TextUtils.isEmpty(responseCache.get(key))) {
                return responseCache.get(key);
            } else if (responseCache.size() > 20) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    responseCache.removeAtRange(0, 10);
                } else {
                    responseCache.clear();
                }
            }
            // Empty placeholder while the data is being loaded
            responseCache.put(key, "");
        }
        // The network call runs outside the lock, so other lookups are not held up while it waits.
        String data = HttpLoader.loadData(url);

        synchronized (responseCache) {
            // TextUtils.isEmpty also covers the null that loadData can return, so a failed load
            // removes its placeholder and the next call tries again.
            if (!TextUtils.isEmpty(data)) {
                responseCache.put(key, data);
            } else {
                responseCache.remove(key);
            }
        }
        return data;
    }

    /**
     * Returns a rewritten url for one retry, or "" when no rule fits. The replacement bases are
     * used as regex replacement strings, so a $ or backslash in them is treated specially. An mp3
     * url always returns from the first branch, unchanged when it has no storage folder.
     */
    private static String getFailoverUrl(String url) {
        if (url.contains("mp3")) {
            url = url.replace("/ringtonestorage/", "/ringstorage/");
            url = url.replaceFirst("(http.*)/ringstorage/", ServerConfig.mp3Replacement);
            return url;
        }
        else if (url.contains("/minringtone/")) {
            try {
                String path = new URL(ServerConfig.failoverBase).getPath();
                int index = ServerConfig.failoverBase.indexOf(path);
                String failDomain = ServerConfig.failoverBase.substring(0, index);
                AppLogger.debug(">>>> failDomain: " + failDomain);
                // The matched prefix and the "/minringtone/" folder itself are replaced by
                // failDomain.
                url = url.replaceFirst("(http.*)/minringtone/", failDomain);
                url += "&error=true";
                return url;
            } catch (MalformedURLException | NullPointerException | StringIndexOutOfBoundsException e) {
                AppLogger.error(e, "Error get haServer");
            }
        }

        if (url.contains("/rest/")) {
            // Everything through the last "/rest/" becomes failoverBase, and the flag marks the
            // request as a retry.
            url = url.replaceFirst("(http.*)/rest/", ServerConfig.failoverBase);
            url += "&error=true";
        } else {
            // An empty result tells both callers that no failover exists; they test it with
            // TextUtils.isEmpty.
            url = "";
        }
        return url;
    }

    public static String getData(String url) {
        return getCachedData(url);
    }


    /**
     * Returns null for empty or loopback links, and when there is no connection. Otherwise the
     * caller gets the open body stream and must close it, which also releases the OkHttp response.
     */
    public static InputStream openStream(final String link) throws Exception {
        if (TextUtils.isEmpty(link)
                || link.contains("/localhost")
                || link.contains("/127.0.0.1")) {
            return null;
        }

        // If network is not available, force offline
        if (!NetworkUtils.isConnected(MainApplication.getInstance().getApplicationContext())) {
            return null;
        }

        return downloadStream(link, true);
    }

    /**
     * Sends a GET request and returns the response body stream (an error status throws),
     * wrapped in a {@link GZIPInputStream} when the server sent gzip data.
     */
    private static InputStream openConnection(String link, int timeout) throws Exception {
        long start = System.currentTimeMillis();

        // A new client is built for every request. Only the connect timeout comes from the timeout
        // argument; read and write timeouts keep OkHttp's defaults.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader(userAgentHeader, userAgentPrefix + System.getProperty("http.agent"));
        // Because this header is set by hand, OkHttp does not decompress the body itself, which is
        // why gzip is unwrapped below.
        requestBuilder.addHeader("Accept-Encoding", "zip, deflate, sdch");
        requestBuilder.addHeader("AppID", AppLogger.appId);
        requestBuilder.url(link);

        // execute() blocks until the server answers, so every loader here must run off the main
        // thread.
        Response response = client.newCall(requestBuilder.build()).execute();
        // An error status is a failed request, not content: the callers' failover handles it.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + ": " + link);
        }
        InputStream is = response.body().byteStream();

        AppLogger.debug("sendGetInputStream " + link + " " + (System.currentTimeMillis() - start) + "ms");

        // Wrap in GZIPInputStream if server sent compressed data
        if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
            return new GZIPInputStream(is);
        }

        return is;
    }

    /**
     * The failover flag is true only on the first call; the retry passes false, so one download
     * makes at most two attempts.
     */
    private static InputStream downloadStream(String link, boolean failover) throws Exception {
        if (TextUtils.isEmpty(link)
                || link.contains("/localhost")
                || link.contains("/127.0.0.1")) {
            return null;
        }

        try {
            if (!AppLogger.isNetworkAllowed(MainApplication.getInstance())) {
                return null;
            }

            // Downloads wait up to 60 s to connect, while text loads wait up to 15 s.
            return openConnection(link, 60000);
        } catch (Exception e) {
            AppLogger.error(e, "Download mp3 error: " + link);
            String message = String.valueOf(e.getMessage());

            // Socket errors and an unreachable network return null at once, with no failover and
            // no Crashlytics report.
            if (e instanceof SocketException
                    || (message.contains("Network is unreachable"))) {
                NetworkErrorNotifier.getInstance().recordFailure();
                return null;
            }

            if (failover) {
                // A failed DNS lookup counts toward the network toast but still tries the failover
                // host.
                if (message.contains("No address associated")) {
                    NetworkErrorNotifier.getInstance().recordFailure();
                }

                // Try again with another host
                link = getFailoverUrl(link);
                if (!TextUtils.isEmpty(link)) {
                    return downloadStream(link, false);
                }
            }
            // Reached after the retry fails or when no failover url exists; the logged link is the
            // rewritten one in the first case.
            FirebaseCrashlytics.getInstance().recordException(new ReportedException("Download mp3 error: " + link + " | \n", e));
        }

        return null;
    }

    /**
     * Same as loadDataWithFlag with reporting on, so final failures reach Crashlytics.
     */
    public static String loadData(final String link) {
        return loadDataWithFlag(link, true);
    }

    /**
     * reportFailure controls only whether the final failure is sent to Crashlytics.
     */
    public static String loadDataWithFlag(final String link, boolean reportFailure) {
        return loadDataWithRetry(link, reportFailure, true);
    }

    /**
     * Returns the body text on success. It returns "" for empty or loopback links, when there is
     * no connection, or after other failures. It returns null when the network is not allowed or
     * on socket errors, so callers must handle both null and "".
     */
    public static String loadDataWithRetry(String link, boolean reportFailure, boolean firstTry) {
        String content = "";

        if (TextUtils.isEmpty(link)
                || link.contains("/localhost")
                || link.contains("/127.0.0.1")) {
            return content;
        }

        // If network is not available, force offline
        if (!NetworkUtils.isConnected(MainApplication.getInstance().getApplicationContext())) {
            return content;
        }

        try {
            if (!AppLogger.isNetworkAllowed(MainApplication.getInstance())) {
                return null;
            }

            // AppLogger.readStream turns the whole body into one string.
            InputStream is = openConnection(link, 15000);
            content = AppLogger.readStream(is);
        } catch (Exception e) {
            AppLogger.error(e, "Load data from API error:" + link);
            String message = String.valueOf(e.getMessage());

            if (e instanceof SocketException
                    || (message.contains("Network is unreachable"))) {
                NetworkErrorNotifier.getInstance().recordFailure();
                return null;
            }

            if (firstTry) {
                if (message.contains("No address associated")) {
                    NetworkErrorNotifier.getInstance().recordFailure();
                }

                // Try again with another host
                link = getFailoverUrl(link);
                if (!TextUtils.isEmpty(link)) {
                    // The retry keeps reportFailure and passes firstTry false, so there is no
                    // second failover.
                    return loadDataWithRetry(link, reportFailure, false);
                }
            }

            // Only failures with no usable failover, or failures of the retry itself, are
            // reported.
            if (reportFailure) {
                FirebaseCrashlytics.getInstance().recordException(new ReportedException("Load data from API error: " + link + " | \n", e));
            }
        }

        return content;
    }

    /**
     * Counts network failures and shows a toast after 10 failures
     * within a two-minute window.
     */
    private static class NetworkErrorNotifier {
        private static NetworkErrorNotifier instance;

        /**
         * failureCount counts failures since windowStart, which is a System.currentTimeMillis()
         * value.
         */
        int failureCount = 0;
        long windowStart = 0;

        private NetworkErrorNotifier() {
            windowStart = System.currentTimeMillis();
            failureCount = 0;
        }

        public static NetworkErrorNotifier getInstance() {
            if (instance == null) {
                instance = new NetworkErrorNotifier();
            }
            return instance;
        }

        /**
         * A gap of more than 120000 ms (two minutes) since windowStart starts a new window. For
         * example, 10 failures within 90 s show one toast and reset the count to 0. Five failures
         * followed by a three-minute pause start over at 1.
         */
        public void recordFailure() {
            if (System.currentTimeMillis() - windowStart > 120000) {
                windowStart = System.currentTimeMillis();
                failureCount = 0;
            }

            failureCount += 1;
            if (failureCount == 10) {
                windowStart = System.currentTimeMillis();
                failureCount = 0;
                // Failures are recorded on loader threads, and a Toast must be shown from a thread
                // with a Looper, so it is posted to the main one.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainApplication.getInstance().getApplicationContext(), R.string.msg_toast_checking_network, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
