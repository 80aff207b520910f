/*
 * Collects hit data (app name, the mzt and ir values, an action and an optional encrypted payload)
 * and hands it to the shared ZME_MZT_Thread queue for delivery. Explicit sends go through _sendH,
 * which drops unforced hits inside the INTERVAL_CHECK window, remembers the last app name, mzt and
 * ir in fields, and makes sure an AutoHitThread is running. That background thread reads the
 * remembered fields and queues an "auto" hit every hour. A connectivity receiver registered at
 * construction forwards network state to the worker thread through updateConnectivityStatus.
 */
package com.android.zing.dbg;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.android.zing.ZME_IR;

class ZME_MZT_ServiceManager implements ZME_MZT_ServiceManagerIF {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static ZME_MZT_ServiceManager instance = null;

    private static String TAG = "ZME_MZT_ServiceManager";

    public static String ACT_H = "1";
    public static String ACT_L = "2";

    public static String ACT_I = "69";

    /**
     * Compared with the difference of two second-resolution timestamps in _sendH.
     */
    private static int INTERVAL_CHECK = 3600; // one hour, in seconds
    /**
     * Static, so setDebug on any instance switches logging for all of them.
     */
    protected static boolean mDebug = false;

    private Context mContext;
    private ZME_MZT_Thread mThread;
    private ZME_MZT_NetworkReceiver networkReceiver;

    /**
     * Last values seen by _sendH. AutoHitThread reads them through the _get accessors, so auto
     * hits carry empty strings until the first explicit send.
     */
    private String _appName = "";
    private String _mzt = "";
    private String _ir = "";

    /**
     * Epoch seconds of the last send by _sendH. The value 0 means none yet, which turns the
     * throttle off for the first call.
     */
    private int lastHitTs = 0;
    /**
     * Created but not started here. Because an unstarted thread reports isAlive() as false, the
     * first _sendH replaces it with a new thread and starts that one.
     */
    private AutoHitThread _autoHitThread;

    @Override
    protected void finalize() {
        if (mContext != null && networkReceiver != null) {
            try {
                mContext.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Registers the connectivity receiver right away, so broadcasts can reach
     * updateConnectivityStatus before any hit is sent.
     */
    public ZME_MZT_ServiceManager(Context context, ZME_MZT_Thread thread) {
        mContext = context;
        mThread = thread;

        initializeNetworkReceiver();

        _autoHitThread = new AutoHitThread();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static ZME_MZT_ServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ZME_MZT_ServiceManager(context);
        }

        return instance;
    }

    /**
     * Uses the shared ZME_MZT_Thread, so every manager feeds the same queue.
     */
    public ZME_MZT_ServiceManager(Context ctx) {
        this(ctx, ZME_MZT_Thread.getInstance(ctx));
    }

    /**
     * Registration goes through the application context. A failure is ignored and leaves no
     * receiver listening.
     */
    private void initializeNetworkReceiver() {
        networkReceiver = new ZME_MZT_NetworkReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (mContext != null) {
            try {
                mContext.getApplicationContext().registerReceiver(networkReceiver, filter);
            } catch (Exception ex) {
            }
        }
    }

    public String getmzt(Context ctx) {
        return ZME_MZT.getmzt(ctx);
    }

    /**
     * Forced variant: the hit is queued even inside the throttle window.
     */
    public void sendHF(Context ctx, String appname, String at) {
        sendH(ctx, appname, at, ACT_H, true);
    }

    /**
     * Unforced: the hit is dropped if the previous one went out less than INTERVAL_CHECK seconds
     * ago.
     */
    public void sendH(Context ctx, String appname, String at) {
        sendH(ctx, appname, at, ACT_H, false);
    }

    public void sendH(Context ctx, String appname, String at, String act, boolean force) {
        _sendH(ctx, appname, at, act, force);
    }

    /**
     * Example: with lastHitTs = 1000 and now = 2000, the gap 1000 is below 3600, so an unforced
     * call logs the skip and returns. At now = 4600 the gap equals 3600 and the hit is sent.
     */
    private void _sendH(Context ctx, String appname, String at, String act, boolean force) {
        int now = (int) (System.currentTimeMillis() / 1000);
        String mzt = this.getmzt(ctx);
        String ir = ZME_IR.getir(ctx);

        if (appname == null) {
            appname = "";
        }
        if (act == null) {
            act = "";
        }
        if (at == null) {
            at = "";
        }

        // Stored before the throttle check, so even a skipped call refreshes the data that later
        // auto hits use.
        _appName = appname;
        _mzt = mzt;
        _ir = ir;

        if (lastHitTs != 0) {
            if (now - lastHitTs < INTERVAL_CHECK) {
                if (mDebug) {
                    Log.d(TAG,
                            "sh skipped with appname=" + appname + "-mzt=" + mzt + "-act=" + act
                                    + "-at=" + at);
                }
                if (force == false) {
                    return;
                }
            }
        }

        if (mDebug) {
            Log.d(TAG, "sh with appname=" + appname + "-mzt=" + mzt + "-act=" + act + "-at=" + at
                    + "-ir=" + ir);
        }

        ZME_MZT_HitData hit = new ZME_MZT_HitData();
        // Only a non-empty payload is encrypted, with the app name as key. If encryption throws,
        // the plain value is sent.
        if (at != null && !at.isEmpty()) {
            try {
                at = EncryptFactory.factory(EncryptFactory.AES_256).encode(appname, at);
            } catch (Exception ex) {
            }
        }
        hit.mzt = mzt;
        hit.appname = appname;
        hit.act = act;
        hit.at = at;
        hit.ts = now;
        hit.ir = ir;

        // send hit
        try {
            // Exceptions while queuing are logged and do not stop the timestamp update and
            // auto-thread check below.
            if (mThread == null) {
                mThread = ZME_MZT_Thread.getInstance(ctx);
            }
            if (mThread != null) {
                mThread.sendHit(hit);
            }
        } catch (Exception ex) {
            Log.e(ZME_MZT_ServiceManager.class.getName(), ex.getMessage(), ex);
        }

        // update to now
        lastHitTs = (int) (System.currentTimeMillis() / 1000);

        // Starts a fresh periodic sender if none has run or the last one ended. A running one is
        // left alone, so each manager has one auto loop.
        if (_autoHitThread == null) {
            _autoHitThread = new AutoHitThread();
            _autoHitThread.start();
        } else {
            if (_autoHitThread.isAlive() == false) {
                _autoHitThread = new AutoHitThread();
                _autoHitThread.start();
            }
        }
    }

    public void setDebug(boolean isDebug) {
        mDebug = isDebug;
    }

    public boolean isDebugEnabled() {
        return mDebug;
    }

    private String _getApp() {
        return _appName;
    }

    private String _getMzt() {
        return _mzt;
    }

    private String _getIr() {
        return _ir;
    }

    /**
     * Inner thread that reads the manager's remembered fields on each pass, so values stored by
     * _sendH appear in the next auto hit.
     */
    class AutoHitThread extends Thread {
        /**
         * The first auto hit is queued as soon as the thread starts. An explicit send is therefore
         * followed at once by an auto hit, then one every 3600 seconds.
         */
        private int sleep_in_secs = 3600;

        public AutoHitThread() {
            super();
        }

        /**
         * Sends an "auto" hit with the last known app data, then sleeps
         * for sleep_in_secs; repeats forever.
         */
        @Override
        public void run() {
            while (true) {
                try {
                    int now = (int) (System.currentTimeMillis() / 1000);
                    String appname = _getApp();
                    String act = "auto";
                    // Always the empty literal, so the encryption branch below is not taken.
                    String at = "";
                    String mzt = _getMzt();
                    String ir = _getIr();

                    ZME_MZT_HitData hit = new ZME_MZT_HitData();
                    if (at != null && at != "") {
                        try {
                            at = EncryptFactory.factory(EncryptFactory.AES_256).encode(appname, at);
                        } catch (Exception ex) {
                        }
                    }
                    hit.mzt = mzt;
                    hit.appname = appname;
                    hit.act = act;
                    hit.at = at;
                    hit.ts = now;
                    hit.ir = ir;

                    // send hit
                    try {
                        if (mThread == null) {
                            mThread = ZME_MZT_Thread.getInstance(mContext);
                        }
                        if (mThread != null) {
                            mThread.sendHit(hit);
                        }
                    } catch (Exception ex) {
                        Log.e(ZME_MZT_ServiceManager.class.getName(), ex.getMessage(), ex);
                    }
                    Log.i(ZME_MZT_ServiceManager.class.getName(), "i'm here");
                    // An interrupt or any other exception is swallowed by the outer catch and the
                    // loop goes on, so this thread never ends by itself.
                    sleep(sleep_in_secs * 1000);
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public void updateConnectivityStatus(boolean connected) {
        if (mThread != null) {
            Log.d(TAG, "mThread dispatch with internet connected=" + String.valueOf(connected));
            mThread.dispatch(connected);
        }
    }
}
