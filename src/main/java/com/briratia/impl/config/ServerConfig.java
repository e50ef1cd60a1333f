/*
 * Turns a request or upload type into a full address by appending the enum's path to the server
 * base read from the host manifest's meta-data. Nothing is cached, so a changed manifest value
 * applies on the next call.
 */
package com.briratia.impl.config;

import com.briratia.impl.AdManager;
import com.briratia.impl.cache.PrefsStore;

/**
 * The ad server's addresses. The server is the host's setting: the meta-data SERVER_META of its
 * manifest, e.g. "https://ads.example.com", read on every call.
 */
public final class ServerConfig {
    public static final String SERVER_META = "com.briratia.SERVER_URL";
    /**
     * Eagerly built; the class holds no state, so the singleton only gives callers an instance.
     */
    private static final ServerConfig instance = new ServerConfig();

    /** Request endpoints. */
    public enum ReportType {
        CHECK_PLACEMENT_ID("/placements"),
        NATIVE_NEW("/offers"),
        DSP_CONFIG("/dsp"),
        APP_CONFIG("/config");

        /**
         * Appended verbatim to the server base, so it must start with '/'.
         */
        public final String path;

        ReportType(String path) {
            this.path = path;
        }
    }

    /** Upload endpoints. */
    public enum ChannelType {
        COMMON("/common"),
        UPLOAD("/upload");

        public final String path;

        ChannelType(String path) {
            this.path = path;
        }
    }

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        return instance;
    }

    public String getReportUrl(ReportType type) {
        return server() + type.path;
    }

    public String getChannelUrl(ChannelType type) {
        return server() + type.path;
    }

    private String server() {
        // Uses the application context from AdManager, so that context has to be available before
        // any URL is built.
        String server = PrefsStore.getMetaData(AdManager.getAppContext(), SERVER_META);
        // With the meta-data missing, a URL is just the path, such as "/config", and the request
        // made with it fails.
        return server == null ? "" : server;
    }
}
