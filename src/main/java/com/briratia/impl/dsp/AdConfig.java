/*
 * Reads a DSP reply into a banner part and a landing part. Every field falls back to "" or 0 when
 * it is missing, so no field is ever null. parse turns a missing or unusable reply into null, and
 * BannerLoader reads that null as the server having no config.
 */
package com.briratia.impl.dsp;

import android.text.TextUtils;

import com.briratia.impl.Constants;

import org.json.JSONObject;

/**
 * A DSP ad: the banner part (its HTML and what a click does) and the landing part (the HTML shown
 * full screen or on first sight, and the impression link).
 */
public final class AdConfig {
    public final Banner banner;
    public final Landing landing;

    public static final class Banner {
        public final String html;
        /** 5 opens the store page of packageName instead of the clicked link. */
        public final int actionType;
        /**
         * Empty when the reply does not name a package.
         */
        public final String packageName;
        public final String clickTrackUrl;
        /** 1 shows the AdChoices mark. */
        public final int adChoices;

        Banner(JSONObject json) {
            html = json.optString(Constants.DSP_HTML, "");
            actionType = json.optInt(Constants.DSP_ACTION_TYPE, 0);
            packageName = json.optString(Constants.DSP_PACKAGE_NAME, "");
            clickTrackUrl = json.optString(Constants.DSP_CLICK_TRACK_URL, "");
            adChoices = json.optInt(Constants.DSP_AD_CHOICES, 0);
        }
    }

    public static final class Landing {
        public final String html;
        /**
         * Empty when the reply gives no impression link.
         */
        public final String impressionUrl;

        Landing(JSONObject json) {
            html = json.optString(Constants.DSP_HTML, "");
            impressionUrl = json.optString(Constants.DSP_IMPRESSION_URL, "");
        }
    }

    private AdConfig(JSONObject json) {
        JSONObject bannerJson = json.optJSONObject(Constants.DSP_BANNER);
        JSONObject landingJson = json.optJSONObject(Constants.DSP_LANDING);
        // A missing or non-object part is replaced by an empty object, so banner and landing
        // always exist and hold defaults.
        banner = new Banner(bannerJson == null ? new JSONObject() : bannerJson);
        landing = new Landing(landingJson == null ? new JSONObject() : landingJson);
    }

    /**
     * Null for an empty reply, one that is not JSON, or one without banner HTML.
     */
    static AdConfig parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            AdConfig config = new AdConfig(new JSONObject(json));
            // A reply that parses but has no banner HTML counts as no config, not as an error.
            return TextUtils.isEmpty(config.banner.html) ? null : config;
        } catch (Exception e) {
            // Errors during parsing are printed and turned into null, so callers never see an
            // exception from parse.
            e.printStackTrace();
            return null;
        }
    }
}
