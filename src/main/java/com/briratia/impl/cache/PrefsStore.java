package com.briratia.impl.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.briratia.device.DeviceInfo;
import com.briratia.impl.info.UploadCallback;
import com.briratia.impl.model.Record;
import com.briratia.impl.storage.CacheManager;

/**
 * The host's settings, read from the meta-data of its manifest, and the library's own counters,
 * kept in DeviceInfo's preference file.
 */
public final class PrefsStore {
    public static final String APP_KEY_META = "com.briratia.APP_KEY";
    public static final String CHANNEL_META = "com.briratia.CHANNEL";
    /** Start of PlacementChecker's current request window, a long. */
    public static final String lastFetchKey = "placement_window_start";
    /** Checks passed in PlacementChecker's current window, an int. */
    public static final String retryCountKey = "placement_window_count";
    private static final String LAUNCH_COUNT_KEY = "launch_count";
    private static final String CREATIVES_KEY = "creatives";
    private static final String ROTATION_START_KEY = "rotation_start";
    private static final String ROTATION_SIZE_KEY = "rotation_size";

    private PrefsStore() {
    }

    /**
     * What the library keeps of an id: cached is true while a resolved strategy for it is kept
     * (UploadCallback, mode 1), and status is then 1.
     */
    public static final class CachedConfig {
        public final boolean cached;
        public final int status;

        CachedConfig(boolean cached) {
            this.cached = cached;
            this.status = cached ? 1 : 0;
        }
    }

    /**
     * A meta-data value of the host's manifest as text, or null when it is absent.
     */
    public static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empty when the host declares no app key.
     */
    public static String getAppKey(Context context) {
        String key = getMetaData(context, APP_KEY_META);
        return key == null ? "" : key;
    }

    public static String getChannel(Context context) {
        return getMetaData(context, CHANNEL_META);
    }

    /**
     * How many times offers were dispatched since the last install of an advertised package.
     */
    public static int getLaunchCount(Context context) {
        return DeviceInfo.getSharedPreferences(context).getInt(LAUNCH_COUNT_KEY, 0);
    }

    public static void addLaunch(Context context) {
        apply(DeviceInfo.getSharedPreferences(context).edit().putInt(LAUNCH_COUNT_KEY, getLaunchCount(context) + 1));
    }

    public static void resetLaunchCount(Context context) {
        apply(DeviceInfo.getSharedPreferences(context).edit().putInt(LAUNCH_COUNT_KEY, 0));
    }

    public static CachedConfig getCachedConfig(Context context, String id) {
        Record record = CacheManager.getInstance(context).getTimed(UploadCallback.prefix + id);
        return new CachedConfig(record != null);
    }

    /**
     * The creative size the offer request in flight asked for, sent with that request.
     */
    public static String getCreatives(Context context) {
        return DeviceInfo.getSharedPreferences(context).getString(CREATIVES_KEY, "");
    }

    public static void setCreatives(Context context, String creatives) {
        apply(DeviceInfo.getSharedPreferences(context).edit().putString(CREATIVES_KEY, creatives));
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /**
     * Where the next rotation of sorted offers starts.
     */
    public static int getErrorCount(Context context) {
        return DeviceInfo.getSharedPreferences(context).getInt(ROTATION_START_KEY, 0);
    }

    /**
     * How many offers the last rotation had.
     */
    public static int getRetryCount(Context context) {
        return DeviceInfo.getSharedPreferences(context).getInt(ROTATION_SIZE_KEY, 0);
    }

    public static void saveCounters(Context context, int startIndex, int size) {
        apply(DeviceInfo.getSharedPreferences(context).edit().putInt(ROTATION_START_KEY, startIndex)
                .putInt(ROTATION_SIZE_KEY, size));
    }
}
