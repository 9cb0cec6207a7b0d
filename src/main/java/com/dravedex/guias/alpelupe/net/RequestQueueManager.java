package com.dravedex.guias.alpelupe.net;

import android.content.Context;

import c.a.a.n;
import c.a.a.o;
import c.a.a.w.d_2;
import c.a.a.w.h;

/**
 * Process-wide singleton that holds one started request queue with a disk cache.
 */
public class RequestQueueManager {
    private o queue;
    private static Context appContext;

    private static RequestQueueManager instance = null;

    private RequestQueueManager(Context context) {
        // The first caller's context is stored statically and is used for every later queue
        // creation.
        appContext = context;
        queue = getQueue();
    }

    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    private static o createQueue(Context context) {
        o result;

        // Instantiate the cache
        d_2 cache = new d_2(context.getCacheDir(), 1024 * 1024); // 1MB cap

        // Set up the network
        c.a.a.w.b_2 network = new c.a.a.w.b_2(new h());

        // Instantiate the RequestQueue with the cache and network.
        result = new o(cache, network, 16);

        // Start the queue
        result.b();

        return result;
    }

    public o getQueue() {
        if (queue == null) {
            queue = createQueue(appContext);
        }
        return queue;
    }

    public <T> void add(n<T> request) {
        getQueue().a(request);
    }
}
