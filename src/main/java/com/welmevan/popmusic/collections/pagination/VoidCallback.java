/*
 * Callback that carries no value and only signals that work has finished.
 */
package com.welmevan.popmusic.collections.pagination;

public interface VoidCallback {
    void onDone();
}
