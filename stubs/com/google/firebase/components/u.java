// Stand-in for Firebase's internal Dependency (not served here): j = one required instance, k = a set.
package com.google.firebase.components;

public final class u {
    final Class<?> type;
    final boolean set;

    private u(Class<?> type, boolean set) {
        this.type = type;
        this.set = set;
    }

    public static u j(Class<?> type) {
        return new u(type, false);
    }

    public static u k(Class<?> type) {
        return new u(type, true);
    }
}
