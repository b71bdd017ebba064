/*
 * Passes process lifecycle events to AppOpenAdManager: only ON_CREATE is handled, calling
 * onApplicationBecameActive, and catch-all dispatch passes are ignored.
 */
package com.welmevan.popmusic.collections.ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenAdManager_LifecycleAdapter implements GeneratedAdapter {
    
    final AppOpenAdManager mReceiver;
    
    AppOpenAdManager_LifecycleAdapter(AppOpenAdManager receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            // When a logger is given, it must approve the call before it runs.
            if (!hasLogger || logger.approveCall("onApplicationBecameActive", 1)) {
                mReceiver.onApplicationBecameActive();
            }
        }
    }
}
