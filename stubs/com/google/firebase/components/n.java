// Stand-in for Firebase's internal Component (not served here): a(type) starts a builder, whose
// b(dependency) adds a dependency, f(factory) sets the factory and d() builds the component.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class n<T> {
    final Class<T> type;
    final List<u> dependencies;
    final Factory<T> factory;

    private n(Class<T> type, List<u> dependencies, Factory<T> factory) {
        this.type = type;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    public static <T> b<T> a(Class<T> type) {
        return new b<>(type);
    }

    public interface Container {
        <T> T a(Class<T> type);

        <T> Set<T> d(Class<T> type);
    }

    public interface Factory<T> {
        T create(Container container);
    }

    public static final class b<T> {
        private final Class<T> type;
        private final List<u> dependencies = new ArrayList<>();
        private Factory<T> factory;

        b(Class<T> type) {
            this.type = type;
        }

        public b<T> b(u dependency) {
            dependencies.add(dependency);
            return this;
        }

        public b<T> f(Factory<T> factory) {
            this.factory = factory;
            return this;
        }

        /**
         * This builds even when no factory was set, where Firebase's component builder throws
         * IllegalStateException.
         */
        public n<T> d() {
            return new n<>(type, dependencies, factory);
        }
    }
}
