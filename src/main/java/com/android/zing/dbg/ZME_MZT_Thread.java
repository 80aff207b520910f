/*
 * Delivers hits on one background worker. sendHit wraps each hit in a HitRunnable, adds it to the
 * queue unless MAX_QUEUE is reached, and starts the worker on first use. The worker runs one task
 * at a time with a five-second pause after each. While dispatch reports no connectivity, the
 * worker only sleeps and leaves the queue untouched. The flag starts false, so nothing is
 * delivered until a connected status arrives.
 */
package com.android.zing.dbg;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

class ZME_MZT_Thread implements ZME_MZT_ThreadIF,Runnable {
    private final Context mContext;

    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    private Thread worker;
    /**
     * volatile because dispatch runs on the caller's thread while the worker reads the flag.
     */
    private volatile boolean mInternetConnected = false;
    private static ZME_MZT_Thread sInstance;
    private static String TAG = "ZME_MZT_Thread";
    /**
     * Hits that arrive while 1000 tasks are waiting are logged and dropped.
     */
    private static int MAX_QUEUE = 1000;

    /**
     * Keeps the application context when one is given, so the singleton does not hold on to an
     * Activity.
     */
    public ZME_MZT_Thread(Context ctx) {
        if (ctx != null) {
            mContext = ctx.getApplicationContext();
        } else {
            mContext = ctx;
        }

    }

    static ZME_MZT_Thread getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new ZME_MZT_Thread(ctx);
        }

        return sInstance;
    }

    /**
     * Non-blocking: returns null when the queue is empty.
     */
    public Runnable take() {
        Runnable cmd = null;
        try {
            cmd = this.queue.poll();
        } catch (Exception ex) {
        }
        return cmd;
    }

    /**
     * Builds request parameters from the hit and posts them to the endpoint. A null hit or null
     * parameter map sends nothing, and any error is only logged.
     */
    class HitRunnable implements Runnable {
        private ZME_MZT_HitData _hit = null;

        public HitRunnable(ZME_MZT_HitData hit) {
            _hit = hit;
        }

        @Override
        public void run() {
            try {
                if (_hit != null) {
                    Map<String, String> hitParams = ZME_MZT_HitBuilder
                            .generateHitParams(_hit.appname, _hit);
                    if (hitParams != null) {
                        ZME_MZT_Hit.putHit(ZME_MZT_HitBuilder.getMZTEndpoint(), hitParams);
                    }
                }
                Log.d(ZME_MZT_Thread.class.getSimpleName(), "sendHit");
            } catch (Exception e) {
                Log.d(TAG, "Exception:" + e.getMessage(), e);

            }
        }

    }

    @Override
    public void sendHit(ZME_MZT_HitData hit) {
        if (this.queue.size() >= MAX_QUEUE) {
            Log.d(ZME_MZT_Thread.class.getSimpleName(), "exceed max queue");
        } else {
            this.queueToThread(new HitRunnable(hit));

            // The worker starts once per instance; later hits are only enqueued.
            if (this.worker == null) {
                this.worker = new Thread(this);
                this.worker.start();
            }
        }
    }

    @Override
    public void dispatch(boolean connected) {
        mInternetConnected = connected;
    }

    @Override
    public void run() {
        // After reconnection, up to 100 seconds can pass before the flag is checked again. When
        // connected and empty, take() blocks until a task arrives.
        while (true) {
            try {
                if (this.mInternetConnected == false) {
                    Thread.sleep(100000);
                    continue;
                }
                Runnable r = queue.take();
                if (r != null) {
                    r.run();
                }
                Thread.sleep(5000);
            } catch (Exception e) {
                Log.d(TAG, "Exception:" + e.getMessage(), e);
            }
        }
    }

    private void queueToThread(Runnable r) {
        this.queue.add(r);

    }
}
