/*
 * Callback that receives a value together with its identifying key.
 */
package com.welmevan.popmusic.collections.pagination;

public interface TaggedCallback<T> {
    void onResult(TaggedValue<T> value);
}
