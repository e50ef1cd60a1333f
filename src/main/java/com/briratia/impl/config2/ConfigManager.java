/*
 * Keeps one AppConfig for the process. The constructor parses the reply saved in the shared
 * preferences, so the values from the last run apply before the network is reached. refresh
 * replaces the config only when the new reply parses, so a failed request leaves the old config in
 * place.
 */
package com.briratia.impl.config2;

import android.content.Context;

import com.briratia.device.DeviceInfo;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.cache.PrefsStore;
import com.briratia.impl.config.ServerConfig;
import com.briratia.impl.info.DeviceInfoCollector;
import com.briratia.impl.info.HttpClient;

/**
 * Holds the remote config: the last reply, kept in the preferences, until refresh reads a new one.
 */
public final class ConfigManager {
    /**
     * The preferences key under which the raw reply text is stored.
     */
    private static final String CONFIG_KEY = "remote_config";
    private static ConfigManager instance;
    private final Context context;
    /**
     * Volatile, so a config set by refresh on a worker thread is visible to readers on other
     * threads.
     */
    private volatile AppConfig config;

    private ConfigManager(Context context) {
        // Stores only the application context, so the singleton does not hold the caller's
        // Activity.
        this.context = context.getApplicationContext();
        config = AppConfig.parse(DeviceInfo.getSharedPreferences(this.context).getString(CONFIG_KEY, null));
    }

    /**
     * Only the first caller's context builds the instance.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context);
                }
            }
        }
        return instance;
    }

    public AppConfig getConfig() {
        return config;
    }

    /**
     * Asks the server for the config; a reply that reads is kept and saved. Blocks, so call it off
     * the main thread. Returns whether a config was read.
     */
    public boolean refresh() {
        // The request carries the device parameters without a placement, because "" is left out by
        // buildParams; it is not signed.
        String json = new HttpClient().get(ServerConfig.getInstance().getReportUrl(ServerConfig.ReportType.APP_CONFIG),
                new DeviceInfoCollector(context, "").buildParams(), CampaignUtils.getUserAgent(context));
        // A failed request returns null, and a 204 reply returns ""; both parse to a config with
        // loaded false.
        AppConfig fresh = AppConfig.parse(json);
        if (fresh.loaded) {
            config = fresh;
            // Saves the raw text rather than the parsed object, so the next start parses it again
            // in the constructor.
            PrefsStore.apply(DeviceInfo.getSharedPreferences(context).edit().putString(CONFIG_KEY, json));
        }
        return fresh.loaded;
    }
}
