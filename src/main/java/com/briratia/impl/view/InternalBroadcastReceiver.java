/*
 * Holds one pending ad target in static fields and opens it when the device reports the user
 * present. The banner click path calls setPendingAd. Every user-present broadcast clears the
 * pending ad, whether it was opened or not.
 */
package com.briratia.impl.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.model.Strategy;
import com.briratia.impl.Constants;

/**
 * Handles a pending ad click when the user unlocks the device within five minutes.
 */
public class InternalBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = Constants.RECEIVER_TAG;
    /**
     * Static, so only the latest pending ad is kept, shared across the process.
     */
    private static Strategy pendingAd;
    private static long pendingTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                long now = System.currentTimeMillis();
                // 300000 ms is the window; after clearPendingAd, pendingTime is 0, so the time
                // difference is large and nothing opens.
                if (now - pendingTime < 300000L && null != context && null != pendingAd) {
                    CampaignUtils.openStrategy(context, pendingAd);
                }

                clearPendingAd();
            }
        }
    }

    public static void setPendingAd(Strategy ad) {
        pendingAd = ad;
        pendingTime = System.currentTimeMillis();
    }

    public static void clearPendingAd() {
        pendingAd = null;
        pendingTime = 0L;
    }
}
