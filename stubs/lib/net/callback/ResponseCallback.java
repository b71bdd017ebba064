// Stand-in for a private HTTP helper library (not served here): receives the body of a POST's answer.
package lib.net.callback;

public interface ResponseCallback {
    void onResponse(String json);
}
