package com.welmevan.popmusic.collections.pagination;

/**
 * A value with the key that says what it is about.
 */
public class TaggedValue<T> {
    /**
     * Both fields are final and neither is checked for null.
     */
    private final String key;
    private final T value;

    public TaggedValue(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
