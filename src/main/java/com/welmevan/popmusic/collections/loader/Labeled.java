package com.welmevan.popmusic.collections.loader;

// Base class for loader query objects whose toString() is a URL label
public abstract class Labeled {
    /**
     * The label is used as the request URL by the loader.
     */
    public abstract String getLabel();

    @Override
    public String toString() {
        return this.getLabel();
    }
}
