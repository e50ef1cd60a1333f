/*
 * Builds one ad-server request: getUrl takes the address from ServerConfig for the request's type,
 * and getSignedParams starts from DeviceInfoCollector's sorted parameters, adds the creative size
 * and the current time, and then signs the whole set with the app key from PrefsStore. Callers set
 * the public fields creatives and placementId before calling getSignedParams, because both are
 * read only at that point.
 */
package com.briratia.impl.cache;

import android.content.Context;
import android.text.TextUtils;

import com.briratia.impl.Constants;
import com.briratia.impl.config.ServerConfig;
import com.briratia.impl.info.DeviceInfoCollector;

import java.util.Map;

/**
 * An ad-server request: its address and its parameters, signed with the app key.
 */
public final class RequestParams {
    /**
     * Chooses the endpoint path that getUrl appends to the configured server.
     */
    private final ServerConfig.ReportType type;
    private final Context context;
    /** The creative size asked for; empty for none. */
    public String creatives;
    /** The placement or other id the request is for; may be null. */
    public String placementId;

    public RequestParams(ServerConfig.ReportType type, Context context) {
        this.type = type;
        this.context = context;
    }

    public String getUrl() {
        return ServerConfig.getInstance().getReportUrl(type);
    }

    /**
     * The device parameters plus the creative size and the time, and a sign: the MD5 of the
     * sorted "name=value" pairs joined by "&", followed by the app key.
     */
    public Map<String, String> getSignedParams() {
        // The map is a TreeMap, so the keys put below fall into name order and sign sees them
        // already sorted.
        Map<String, String> params = new DeviceInfoCollector(context, placementId).buildParams();
        if (!TextUtils.isEmpty(creatives)) {
            params.put(Constants.PARAM_CREATIVES, creatives);
        }
        // The time is in milliseconds and is taken on every call, so two calls give different
        // signs.
        params.put(Constants.PARAM_TIME, String.valueOf(System.currentTimeMillis()));
        // The arguments are evaluated before the put, so the sign covers every other parameter but
        // never itself.
        params.put(Constants.PARAM_SIGN, sign(params, PrefsStore.getAppKey(context)));
        return params;
    }

    /**
     * params must be sorted by name (DeviceInfoCollector gives a sorted map).
     */
    private static String sign(Map<String, String> params, String appKey) {
        // With params {a=1, b=2} and app key K, the string built here is "a=1&b=2K", and its MD5
        // is the sign.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The app key follows the last pair directly, with no '&' between them.
        return CampaignUtils.md5(sb.append(appKey).toString());
    }
}
