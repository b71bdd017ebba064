// Stand-in for Firebase's internal Lazy (not served here): asks its provider once, on the first get().
package com.google.firebase.components;

import com.google.firebase.o.b;

public class z<T> implements b<T> {
    private b<T> provider;
    private T value;

    public z(b<T> provider) {
        this.provider = provider;
    }

    @Override
    public synchronized T get() {
        if (provider != null) {
            value = provider.get();
            provider = null;
        }
        return value;
    }
}
