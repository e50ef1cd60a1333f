package com.briratia;

/**
 * Library-wide switches a host app may set before loading ads.
 */
public final class EtapConfig {
    /**
     * When true, trigger and image URLs of offers pass through CampaignUtils.normalizeUrl.
     */
    public static boolean DEBUG = false;

    private EtapConfig() {
    }
}
