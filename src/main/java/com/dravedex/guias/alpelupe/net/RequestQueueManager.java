/*
 * Lazily creates one process-wide Volley queue with a 1 MB disk cache and 16 network threads, and
 * hands requests to it. The first getInstance call fixes the Context used for the cache directory,
 * and later calls ignore their argument.
 */
package com.dravedex.guias.alpelupe.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

public class RequestQueueManager {
    private RequestQueue queue;
    /**
     * Static but set from the constructor, it keeps the Context passed on the first call. A null
     * Context fails when the cache directory is read.
     */
    private static Context appContext;

    private static RequestQueueManager instance = null;

    private RequestQueueManager(Context context) {
        appContext = context;
        queue = getQueue();
    }

    /**
     * Synchronized so that concurrent first calls still build only one manager and one queue.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    /**
     * 16 is the number of network dispatcher threads, against Volley's default of four. start
     * launches the cache and dispatcher threads, and without it queued requests would never run.
     */
    private static RequestQueue createQueue(Context context) {
        RequestQueue result;

        // Instantiate the cache
        DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024); // 1MB cap

        // Set up the network
        BasicNetwork network = new BasicNetwork(new HurlStack());

        // Instantiate the RequestQueue with the cache and network.
        result = new RequestQueue(cache, network, 16);

        // Start the queue
        result.start();

        return result;
    }

    /**
     * The queue is already set by the constructor and is never reset, so the null branch only runs
     * during construction.
     */
    public RequestQueue getQueue() {
        if (queue == null) {
            queue = createQueue(appContext);
        }
        return queue;
    }

    public <T> void add(Request<T> request) {
        getQueue().add(request);
    }
}
