/*
 * Collects the host app's and device's descriptors into a query-parameter map, reading the app key
 * and channel from PrefsStore and everything else from DeviceInfo. The map is a TreeMap, so it
 * iterates in name order. RequestParams.sign depends on that order, and the same keys give the
 * same string on every call.
 */
package com.briratia.impl.info;

import android.content.Context;
import android.text.TextUtils;

import com.briratia.device.DeviceInfo;
import com.briratia.impl.Constants;
import com.briratia.impl.cache.PrefsStore;

import java.util.Map;
import java.util.TreeMap;

/**
 * The query parameters that describe the host app and this device to the ad server.
 */
public final class DeviceInfoCollector {
    private final Context context;
    private final String placementId;

    public DeviceInfoCollector(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * Sorted by name; the placement is left out when empty.
     */
    public Map<String, String> buildParams() {
        // The TreeMap keeps the entries in key order, whatever order they are put in here.
        Map<String, String> params = new TreeMap<String, String>();
        params.put(Constants.PARAM_APP_KEY, PrefsStore.getAppKey(context));
        String channel = PrefsStore.getChannel(context);
        // A missing channel becomes "", so every value is a string in both the query and the sign.
        params.put(Constants.PARAM_CHANNEL, channel == null ? "" : channel);
        params.put(Constants.PARAM_PACKAGE, DeviceInfo.getPackageName(context));
        params.put(Constants.PARAM_VERSION_CODE, String.valueOf(DeviceInfo.getVersionCode(context)));
        String androidId = DeviceInfo.getAndroidId(context);
        // A missing Android id also becomes "", for the same reason.
        params.put(Constants.PARAM_ANDROID_ID, androidId == null ? "" : androidId);
        params.put(Constants.PARAM_MODEL, DeviceInfo.getDeviceModel());
        params.put(Constants.PARAM_LOCALE, DeviceInfo.getLocaleString());
        params.put(Constants.PARAM_COUNTRY, DeviceInfo.getCountryCode(context));
        params.put(Constants.PARAM_SDK, String.valueOf(DeviceInfo.getSdkVersion()));
        params.put(Constants.PARAM_NETWORK, DeviceInfo.getNetworkType(context));
        params.put(Constants.PARAM_SCREEN, DeviceInfo.getScreenSize(context));
        // ConfigManager passes "", so its request carries no placement parameter.
        if (!TextUtils.isEmpty(placementId)) {
            params.put(Constants.PARAM_PLACEMENT, placementId);
        }
        return params;
    }
}
