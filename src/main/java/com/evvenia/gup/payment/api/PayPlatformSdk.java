/*
 * Holds the pay settings a game sets before it opens the pay page, and sends each page's result to
 * the game's listener at most once. One shared instance is used both by the page fragment and by
 * callback. The fragment registers its activity with setPayPage and updates currentState from
 * JavaScript. callback reports the state and then finishes that activity. The sendmessge flag
 * gates the report: it must be set true for a page, and the first callback sets it back to false.
 */
package com.evvenia.gup.payment.api;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * What the game sets before it opens the pay page, and the one report of the page's result to the
 * game's pay listener.
 */
public class PayPlatformSdk {
    private static final PayPlatformSdk INSTANCE = new PayPlatformSdk();

    private String dcversion;
    private boolean mIsHorizontalScreen;
    private boolean sendmessge;
    /**
     * Starts at 50, which ConstantsUtil lists as cancel, so a page closed before any state is set
     * reports cancel.
     */
    private int currentState = 50;
    private PayListener payListener;
    /**
     * Held weakly, so the page activity can be collected once it is gone. It starts empty, so a
     * report made before any page attaches closes nothing.
     */
    private WeakReference<Activity> payPage = new WeakReference<Activity>(null);

    /** The game's pay listener. */
    public interface PayListener {
        void onPayResult(int state, String msg);
    }

    public static PayPlatformSdk getInstance() {
        return INSTANCE;
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    /** The pay configuration JSON: "page_type" "1" gives the full window, "ztht_url" the ZTHT page. */
    public String getDcversion() {
        return dcversion;
    }

    public void setDcversion(String dcversion) {
        this.dcversion = dcversion;
    }

    public boolean ismIsHorizontalScreen() {
        return mIsHorizontalScreen;
    }

    public void setmIsHorizontalScreen(boolean mIsHorizontalScreen) {
        this.mIsHorizontalScreen = mIsHorizontalScreen;
    }

    public boolean isSendmessge() {
        return sendmessge;
    }

    public void setSendmessge(boolean sendmessge) {
        this.sendmessge = sendmessge;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    /** The activity of the page being shown, which a report closes. */
    public void setPayPage(Activity activity) {
        payPage = new WeakReference<Activity>(activity);
    }

    public void callback(String msg, int state) {
        callback(msg, state, true);
    }

    /**
     * Reports the state to the game's pay listener, then closes the pay page when asked. A page
     * reports once: after a report nothing more is sent until the next page opens.
     */
    public synchronized void callback(String msg, int state, boolean closePage) {
        // Runs only while sendmessge is true. A second report, or one made before the flag is set,
        // is dropped entirely, listener and closing included.
        if (!sendmessge) {
            return;
        }
        // Cleared before the listener runs, and the method is synchronized, so two reports
        // arriving at the same time produce a single listener call.
        sendmessge = false;
        if (payListener != null) {
            payListener.onPayResult(state, msg);
        }
        final Activity page = payPage.get();
        if (closePage && page != null) {
            // finish is run on the page's UI thread because callback can be reached from a
            // JavascriptInterface call, which does not run on the UI thread.
            page.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    page.finish();
                }
            });
        }
    }
}
