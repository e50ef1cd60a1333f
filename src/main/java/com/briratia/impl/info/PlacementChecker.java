/*
 * Checks in the background whether a placement id is known to the server with the expected type,
 * then applies a request-count limit, and reports a status code to a callback. The id-to-type map
 * comes first from the static cachedConfig, then from JSON saved in preferences, then from a
 * network fetch limited to once per 30 minutes. Code 5 means no app key, 2 no config, 3 unknown
 * id, 6 type mismatch, 4 throttled and 1 ready. onResult sends 1 to onReady and any other code to
 * onError. checkStatus runs under the class monitor, and the static cachedConfig and lastFetchTime
 * are shared by all instances.
 */
package com.briratia.impl.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.briratia.device.DeviceInfo;
import com.briratia.impl.Constants;
import com.briratia.impl.cache.BackgroundTask;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.cache.PrefsStore;
import com.briratia.impl.sync.SyncManager;
import com.briratia.impl.config.ServerConfig;
import com.briratia.impl.config2.ConfigManager;
import com.briratia.impl.report.crypto.XorCipher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacementChecker extends BackgroundTask {
    private static final String prefsName = Constants.PLACEMENT_PREFS_NAME;
    private static final String configKey = Constants.PLACEMENT_PREFS_KEY;
    /**
     * This is 0 until the first fetch, so the first fetch in a process is not held back by the
     * 30-minute limit.
     */
    private static long lastFetchTime;
    private Context context;
    private String placementId;
    /**
     * The type the server must list for placementId, or checkStatus returns 6.
     */
    private int expectedType;
    private Callback callback;
    /**
     * Set by parseConfig on every successful parse, from preferences or from the network.
     */
    private static PlacementConfig cachedConfig = null;

    public interface Callback {
        void onReady();

        void onError(int status);
    }

    public PlacementChecker(Context ctx, String id, int expectedType, Callback cb) {
        context = ctx;
        placementId = id;
        this.expectedType = expectedType;
        callback = cb;
    }

    @Override
    protected final Object doInBackground() {
        return checkStatus();
    }

    private Integer checkStatus() {
        // This runs before the lock is taken, so it is not serialised with the checks.
        SyncManager.getInstance(context).runAll();
        synchronized (PlacementChecker.class) {
            if (TextUtils.isEmpty(PrefsStore.getAppKey(context))) {
                return 5;
            }

            // Saved JSON is parsed with shouldSave false because it is already stored. A missing
            // or unparsable copy falls through to the network.
            PlacementConfig config = cachedConfig != null ? cachedConfig : parseConfig(DeviceInfo.getPreferences(prefsName, context).getString(configKey, null), false);
            cachedConfig = config;
            if (config == null) {
                config = fetchConfig();
            }
            // fetchConfig returns null inside the 30-minute window, so code 2 can come from that
            // limit as well as from a failed request.
            if (config == null) {
                return 2;
            }

            Map<String, Integer> types = config.types;
            // An unknown id gets one more fetch, which the 30-minute limit may skip. If that fetch
            // yields nothing, the map is empty and the check returns 3.
            if (types.isEmpty() || !types.containsKey(placementId)) {
                PlacementConfig nextConfig = fetchConfig();
                if (nextConfig != null) {
                    types = nextConfig.types;
                } else {
                    types = new HashMap<>();
                }
            }

            if (!types.containsKey(placementId)) {
                return 3;
            }

            if (types.containsKey(placementId)) {
                int expected = types.get(placementId);
                if (expected != expectedType) {
                    return 6;
                }
            }

            // For example, with intervalSec 60 and maxCount 3: if more than 60 s have passed since
            // the stored time, the count resets to 1 and the time is restamped. Later checks
            // inside the window raise the count to 2 and then 3. The next check sees 3 >= 3 and
            // returns 4. A delay or limit of 0 or less turns the limit off.
            boolean throttle = false;
            long lastRequest = readLastSyncTime();
            int delay = ConfigManager.getInstance(context).getConfig().intervalSec * 1000;
            int limit = ConfigManager.getInstance(context).getConfig().maxCount;
            if (delay > 0 && limit > 0) {
                if (System.currentTimeMillis() - lastRequest > delay) {
                    saveRetryCount(1);
                    long currentTime = System.currentTimeMillis();
                    try {
                        // A failure to store the time is printed and ignored, after the count has
                        // already been reset.
                        SharedPreferences.Editor editor = DeviceInfo.getSharedPreferences(context).edit();
                        editor.putLong(PrefsStore.lastFetchKey, currentTime);
                        PrefsStore.apply(editor);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                } else {
                    int count = readRetryCount();
                    if (count >= limit) {
                        throttle = true;
                    } else {
                        saveRetryCount(count + 1);
                    }
                }
            }

            if (throttle) {
                return 4;
            } else {
                return 1;
            }
        }
    }

    @Override
    protected final void onResult(Object res) {
        Integer status = (Integer) res;
        // Without a callback the status is dropped.
        if (callback == null) return;
        if (status == 1) callback.onReady();
        else callback.onError(status);
    }

    private PlacementConfig fetchConfig() {
        long currentTime = System.currentTimeMillis();
        // 30*60*1000 = 1,800,000 ms between network fetches.
        if (currentTime - lastFetchTime < 30 * 60 * 1000) {
            return null;
        }

        DeviceInfoCollector collector = new DeviceInfoCollector(context, "");
        String response = new HttpClient().get(ServerConfig.getInstance().getReportUrl(ServerConfig.ReportType.CHECK_PLACEMENT_ID), collector.buildParams(), CampaignUtils.getUserAgent(context));
        // The time is stamped whether or not the reply parses, so a failed fetch also blocks
        // further fetches for 30 minutes.
        lastFetchTime = System.currentTimeMillis();
        cachedConfig = parseConfig(response, true);
        return cachedConfig;
    }

    private PlacementConfig parseConfig(String json, boolean shouldSave) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            JSONObject resp = new JSONObject(json);
            JSONObject statusObj = resp.optJSONObject(Constants.PLACEMENT_STATUS);
            if (statusObj == null) return null;

            int status = statusObj.optInt(Constants.PLACEMENT_CODE);
            int compress = statusObj.optInt(Constants.PLACEMENT_COMPRESS, 0);
            String data = resp.optString(Constants.PLACEMENT_DATA);
            // Compress 1 means gzip, and 2 means gzip followed by XorCipher. Any other value uses
            // the data as is.
            if (compress == 1) {
                data = CampaignUtils.gunzipString(data);
            } else if (compress == 2) {
                data = XorCipher.decrypt(CampaignUtils.gunzipString(data), Constants.DATA_CIPHER_KEY);
            }
            // If the list is missing, array is null and array.length() throws. The catch below
            // then makes the result null.
            JSONArray array = new JSONObject(data).optJSONArray(Constants.PLACEMENT_LIST);

            Map<String, Integer> types = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                // If ids repeat, the later entry wins. A missing id becomes the key "" and a
                // missing type becomes 0.
                JSONObject obj = new JSONObject(array.get(i).toString());
                String placementId = obj.optString(Constants.PLACEMENT_ID);
                int type = obj.optInt(Constants.PLACEMENT_TYPE);
                types.put(placementId, type);
            }

            // The list is parsed first, but any status other than 200 discards it, so nothing is
            // saved or cached.
            if (status != 200) {
                return null;
            }

            // The raw reply text is stored, so reloading it repeats decompression and parsing.
            if (shouldSave) {
                SharedPreferences.Editor editor = DeviceInfo.getPreferences(prefsName, context).edit();
                editor.putString(configKey, json);
                PrefsStore.apply(editor);
            }

            cachedConfig = new PlacementConfig(types);
            return cachedConfig;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    static final class PlacementConfig {
        Map<String, Integer> types;

        public PlacementConfig(Map<String, Integer> result) {
            types = result;
        }
    }

    private int readRetryCount() {
        try {
            // Returns 0 when nothing is stored or the read fails.
            return DeviceInfo.getSharedPreferences(context).getInt(PrefsStore.retryCountKey, 0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return 0;
        }
    }

    private void saveRetryCount(int count) {
        try {
            SharedPreferences.Editor editor = DeviceInfo.getSharedPreferences(context).edit();
            editor.putInt(PrefsStore.retryCountKey, count);
            PrefsStore.apply(editor);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private long readLastSyncTime() {
        try {
            // Returns 0 when nothing was stored. The first check then sees an elapsed time larger
            // than any positive delay and resets the count.
            return DeviceInfo.getSharedPreferences(context).getLong(PrefsStore.lastFetchKey, 0);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return 0;
        }
    }
}
