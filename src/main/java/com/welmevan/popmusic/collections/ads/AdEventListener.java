/*
 * Callback interface with one method, taking no arguments, run on an ad event.
 */
package com.welmevan.popmusic.collections.ads;

public interface AdEventListener {
    void onAdEvent();
}
