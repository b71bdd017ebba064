/*
 * Chooses which kind of report a tag is due for by asking a g_2 storage two questions at a single
 * timestamp. The static b() registers the class with the component builder. Its factory takes a
 * Context and a set of e_2 from the container and passes them to the private constructor.
 */
package com.google.firebase.n;

import android.content.Context;

import com.google.firebase.components.n;
import com.google.firebase.components.u;
import com.google.firebase.components.z;
import com.google.firebase.o.b;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f_2 {

    private static final ThreadFactory THREAD_FACTORY = (runnable) -> new Thread(runnable, "heartbeat-information-executor");
    private b<g_2> storageProvider;
    private final Executor executor;

    private d_2(Context context, Set<e_2> consumers) {
        // g_2.a(context) sits inside a lambda, so it runs only when z invokes it. With core size
        // 0, maximum 1 and an unbounded queue, the pool keeps at most one thread, runs tasks one
        // at a time, and drops that thread after 30 idle seconds.
        this(new z(() -> {
            return g_2.a(context);
        }), consumers, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), THREAD_FACTORY));
    }

    d_2(b<g_2> storageProvider, Set<e_2> consumers, Executor executor) {
        this.storageProvider = storageProvider;
    
        this.executor = executor;
    }

    public static n<f_2> b() {
        n.b builder = n.a(f_2.class);
        builder.b(u.j(Context.class));
        builder.b(u.k(e_2.class));
        builder.f((componentContainer) -> {
            return new d_2(componentContainer.a(Context.class), componentContainer.d(e_2.class));
        });
        return builder.d();
    }

    @Override
    public a a(String heartBeatTag) {
        // Both checks get this one timestamp, so they judge the same instant. Example: sdkDue true
        // and globalDue false gives SDK, both true gives COMBINED, and neither gives NONE.
        long currentTimeMillis = System.currentTimeMillis();
        boolean sdkDue = this.storageProvider.get().d(heartBeatTag, currentTimeMillis);
        boolean globalDue = this.storageProvider.get().c(currentTimeMillis);
        if (sdkDue && globalDue) {
            return a.COMBINED;
        } else if (globalDue) {
            return a.GLOBAL;
        } else {
            return sdkDue ? a.SDK : a.NONE;
        }
    }
}
