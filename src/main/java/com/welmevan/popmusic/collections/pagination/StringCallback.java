/*
 * Callback interface that delivers one string result to its caller.
 */
package com.welmevan.popmusic.collections.pagination;

public interface StringCallback {
    void onResult(String value);
}
