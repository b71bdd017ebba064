package com.welmevan.popmusic.collections.pagination;

import android.view.View;

/**
 * Called with each row view a list creates, so its owner can wire the row's clicks.
 */
public interface ViewCallback {
    /**
     * Receives the row view itself; finding its child views is left to the owner.
     */
    void onRowCreated(View row);
}
