// Stand-in for a private HTTP helper library (not served here): posts a JSON body on a worker
// thread through OkHttp and hands the answer's body to the callback on that thread. A failed
// post is logged and the callback is not called.
package lib.net.http;

import android.util.Log;

import lib.net.callback.ResponseCallback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public static void post(String url, String json, ResponseCallback callback) {
        new Thread(() -> {
            Request request = new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                String body = response.body() == null ? "" : response.body().string();
                callback.onResponse(body);
            } catch (Exception e) {
                Log.e("HttpRequest", "post failed: " + url, e);
            }
        }, "HttpRequest").start();
    }
}
