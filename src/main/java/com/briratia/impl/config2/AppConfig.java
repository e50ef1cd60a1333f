/*
 * Parses the remote config reply into fixed values, each falling back to a default through optInt
 * or optBoolean when its key is missing or of the wrong type. parse never throws and never returns
 * null: a bad reply produces an instance whose loaded is false. ConfigManager uses loaded to
 * decide whether to keep and save a reply.
 */
package com.briratia.impl.config2;

import android.text.TextUtils;

import com.briratia.impl.Constants;

import org.json.JSONObject;

/**
 * The remote config. Until a reply is read, loaded is false and every value is its default.
 */
public final class AppConfig {
    /**
     * True for any reply that parses as a JSON object, "{}" included, so loaded does not mean any
     * key was present.
     */
    public final boolean loaded;
    private final boolean gate;
    private final boolean policy;
    /** PlacementChecker's window, in seconds; 0 turns the throttle off. */
    public final int intervalSec;
    /** Checks allowed per window. */
    public final int maxCount;
    public final int major;
    public final int minor;
    /** How long a recorded click counts for the install attribution, in seconds. */
    public final int recordTtlSec;
    /**
     * Never null; when the key is absent the minimum level is 0.
     */
    public final SampleRule sampleRule;
    public final Visibility visibility;

    /** Which report levels are stored. */
    public static final class SampleRule {
        /**
         * For example, with minLevel 2, level 1 is dropped and levels 2 and 3 are stored; the
         * default of 0 stores every level that is not negative.
         */
        private final int minLevel;

        SampleRule(int minLevel) {
            this.minLevel = minLevel;
        }

        public boolean isSampled(int level) {
            return level >= minLevel;
        }
    }

    /** When a view counts as seen. */
    public static final class Visibility {
        /**
         * Defaults to 50 when the reply does not set it.
         */
        public final int minVisiblePercent;
        /**
         * Defaults to true, so the overlay check stays on unless the reply turns it off.
         */
        public final boolean checkOverlay;

        Visibility(int minVisiblePercent, boolean checkOverlay) {
            this.minVisiblePercent = minVisiblePercent;
            this.checkOverlay = checkOverlay;
        }
    }

    private AppConfig(boolean loaded, JSONObject json) {
        this.loaded = loaded;
        gate = json.optBoolean(Constants.CONFIG_GATE, false);
        policy = json.optBoolean(Constants.CONFIG_POLICY, false);
        intervalSec = json.optInt(Constants.CONFIG_INTERVAL, 0);
        maxCount = json.optInt(Constants.CONFIG_MAX_COUNT, 0);
        major = json.optInt(Constants.CONFIG_MAJOR, 0);
        minor = json.optInt(Constants.CONFIG_MINOR, 0);
        // The default is 86400 seconds, one day.
        recordTtlSec = json.optInt(Constants.CONFIG_RECORD_TTL, 24 * 60 * 60);
        sampleRule = new SampleRule(json.optInt(Constants.CONFIG_SAMPLE_LEVEL, 0));
        visibility = new Visibility(json.optInt(Constants.CONFIG_MIN_VISIBLE_PERCENT, 50),
                json.optBoolean(Constants.CONFIG_CHECK_OVERLAY, true));
    }

    /**
     * A config read from the reply, or the defaults (loaded false) when it is empty or not JSON.
     */
    static AppConfig parse(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new AppConfig(true, new JSONObject(json));
            } catch (Exception e) {
                // The exception is printed and not thrown, so control falls through to the default
                // config.
                e.printStackTrace();
            }
        }
        // An empty JSON object makes every field take its default.
        return new AppConfig(false, new JSONObject());
    }

    /**
     * With the gate on, a cached click or strategy no longer holds back the install flow.
     */
    public boolean isGateOn() {
        return gate;
    }

    /**
     * With the policy on, the install flow prepares offers in the background instead of
     * displaying at once.
     */
    public boolean isPolicyEnabled() {
        return policy;
    }
}
