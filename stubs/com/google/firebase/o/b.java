// Stand-in for Firebase's internal Provider (not served here): hands out a value on get().
package com.google.firebase.o;

public interface b<T> {
    T get();
}
