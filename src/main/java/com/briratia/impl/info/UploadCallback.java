/*
 * Handles a resolved Strategy. When its key is non-empty and mode is 1, it stores the strategy's
 * JSON in CacheManager under prefix plus placement, with the current time. Every strategy with a
 * key is then handed to an EventReporter on the ThreadPool, in either mode. Any exception,
 * including one from a null strategy, is printed and swallowed.
 */
package com.briratia.impl.info;

import android.content.Context;
import android.text.TextUtils;

import com.briratia.impl.Constants;
import com.briratia.impl.storage.CacheManager;
import com.briratia.impl.device.ThreadPool;
import com.briratia.impl.model.Strategy;

public final class UploadCallback implements UrlResolver.ResultCallback {
    public static final String prefix = Constants.STRATEGY_KEY_PREFIX;
    private Context context;
    private String placement;
    private int mode;

    public UploadCallback(Context ctx, String placement, int mode) {
        // Keeping the application context means this object does not hold on to the caller's own
        // context.
        context = ctx.getApplicationContext();
        this.mode = mode;
        this.placement = placement;
    }

    @Override
    public final void onTaskComplete(Strategy strategy) {
        try {
            if (!TextUtils.isEmpty(strategy.key)) {
                if (mode == 1) {
                    String jsonStrategy = strategy.toJson();
                    CacheManager.getInstance(context).saveTimed(prefix + placement, jsonStrategy, System.currentTimeMillis());
                }

                ThreadPool.execute(new EventReporter(context, strategy.packageName, strategy.key, mode));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
