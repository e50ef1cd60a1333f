/*
 * Parses a server ad reply into public fields. Each constructor reads a meta object for status and
 * compression, then unpacks the data string: gzip for compress 1, gzip plus XorCipher for 2. From
 * that data it reads the ttl, counters, campaign config and items. The time-based constructor also
 * reads the timestamp and timeouts and sets createdAt, which isExpired measures against. Any
 * failure is printed, and fields parsed before the failure keep their values while the rest stay
 * at their defaults. buildDefaultJson builds the fallback reply with status 500, and the nested
 * classes are plain holders filled by readItems and parseCampaignInfo.
 */
package com.briratia.impl.model;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.briratia.EtapConfig;
import com.briratia.device.DeviceInfo;
import com.briratia.impl.Constants;
import com.briratia.impl.cache.AdFormat;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.report.crypto.XorCipher;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdResponse {
    /**
     * Defaults to -1 when meta lacks a status, and stays 0 when there is no meta at all.
     */
    public int status;
    /**
     * Stays 0 without counters. AdDisplayer.display skips its work only when this is exactly 1.
     */
    public int maxShows;
    public int maxClicks;
    public CampaignConfig campaignConfig;
    public List<CampaignItem> items;
    /**
     * Set only by the time-based constructor. It is 0 when missing.
     */
    public long timestamp;
    public boolean enabled = true;
    /**
     * Both timeouts can be overridden only by meta in the time-based constructor.
     */
    public int connectTimeout = 5000;
    public int readTimeout = 5000;
    /**
     * Measured in milliseconds and 0 unless data supplies it. With ttl 0, isExpired is true as
     * soon as any millisecond has passed since createdAt.
     */
    private long ttl;
    private long createdAt;

    /**
     * time is when the reply arrived and is the base for isExpired.
     */
    public AdResponse(String json, long time) {
        createdAt = time;
        // An empty json string leaves every default in place: status 0, ttl 0 and null items.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject response = new JSONObject(json);
                JSONObject meta = response.optJSONObject(Constants.REPLY_META);
                if (meta == null) {
                    return;
                }
                status = meta.optInt(Constants.REPLY_STATUS, -1);
                timestamp = meta.optLong(Constants.REPLY_TIMESTAMP, 0);
                connectTimeout = meta.optInt(Constants.REPLY_CONNECT_TIMEOUT, 5000);
                readTimeout = meta.optInt(Constants.REPLY_READ_TIMEOUT, 5000);
                int compress = meta.optInt(Constants.REPLY_COMPRESS);
                // optString returns the text of a nested object as well as a plain string. That is
                // how buildDefaultJson's object-valued data gets parsed here.
                String data = response.optString(Constants.REPLY_DATA);
                if (compress == 1) {
                    data = CampaignUtils.gunzipString(data);
                }
                if (compress == 2) {
                    data = XorCipher.decrypt(CampaignUtils.gunzipString(data), Constants.DATA_CIPHER_KEY);
                }

                // If the data is bad, status, timestamp and the timeouts are already set, but ttl
                // stays 0 and the reply counts as expired.
                JSONObject content = new JSONObject(data);
                ttl = content.optLong(Constants.REPLY_TTL, 0);
                readCounters(content.optJSONObject(Constants.REPLY_COUNTERS));
                readCampaignConfig(content.optJSONObject(Constants.REPLY_CONFIG));
                readItems(content.optJSONArray(Constants.REPLY_ITEMS));
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Second layout: meta carries status and compress. createdAt is only set by the other
     * constructor, so here it stays 0 and isExpired measures from the epoch.
     */
    public AdResponse(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject obj = new JSONObject(str);
                JSONObject meta = obj.optJSONObject(Constants.REPLY_META);
                if (meta == null) {
                    return;
                }
                status = meta.optInt(Constants.REPLY_STATUS, -1);
                String data = obj.optString(Constants.REPLY_DATA);
                int compress = meta.optInt(Constants.REPLY_COMPRESS, 0);
                if (compress == 1) {
                    data = CampaignUtils.gunzipString(data);
                } else if (compress == 2) {
                    data = XorCipher.decrypt(CampaignUtils.gunzipString(data), Constants.DATA_CIPHER_KEY);
                }

                JSONObject dataObj = new JSONObject(data);
                ttl = dataObj.optLong(Constants.REPLY_TTL, 0);
                readCampaignConfig(dataObj.optJSONObject(Constants.REPLY_CONFIG));
                readItems(dataObj.optJSONArray(Constants.REPLY_ITEMS));
                // In this constructor the counters are read last, so an exception in readItems
                // leaves maxShows and maxClicks at 0.
                readCounters(dataObj.optJSONObject(Constants.REPLY_COUNTERS));
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null if building the JSON throws. The message gets the current date appended.
     */
    public static String buildDefaultJson() {
        JSONObject obj = new JSONObject();
        try {
            JSONObject meta = new JSONObject();
            meta.put(Constants.REPLY_MESSAGE, Constants.DEFAULT_REPLY_MESSAGE + DateFormat.format(Constants.DEFAULT_REPLY_DATE_FORMAT, new Date()));
            meta.put(Constants.REPLY_STATUS, 500);
            meta.put(Constants.REPLY_TIMESTAMP, System.currentTimeMillis());
            JSONObject cfg = new JSONObject();
            // 15*60*1000 = 900000 ms, which gives the fallback reply a 15-minute life.
            cfg.put(Constants.REPLY_TTL, 15 * 60 * 1000);
            obj.put(Constants.REPLY_META, meta);
            // Data holds an object, not a string. The constructors read it back through optString
            // and parse the result.
            obj.put(Constants.REPLY_DATA, cfg);
            return obj.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public final boolean isExpired() {
        // For example, with createdAt 1000 and ttl 900000, the reply expires once the current time
        // passes 901000.
        return System.currentTimeMillis() - createdAt > ttl;
    }

    private void readCounters(JSONObject obj) {
        if (obj == null) return;
        // Missing keys give 0.
        maxShows = obj.optInt(Constants.COUNTER_MAX_SHOWS_KEY, 0);
        maxClicks = obj.optInt(Constants.COUNTER_MAX_CLICKS_KEY, 0);
    }

    private void readCampaignConfig(JSONObject obj) {
        if (obj == null) {
            // Even without an object, campaignConfig ends up non-null, with a null title and
            // message and null channel and platform.
            campaignConfig = new CampaignConfig(null, null);
            return;
        }
        String title = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_TITLE_KEY, "");
        String message = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_MESSAGE_KEY, "");
        campaignConfig = new CampaignConfig(title, message);
        campaignConfig.channel = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_CHANNEL_KEY, "");
        campaignConfig.platform = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_PLATFORM_KEY, "");
    }

    private void readItems(JSONArray array) {
        if (array == null) return;
        // items stays null when the reply has no item array.
        items = new ArrayList(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // An entry that is not an object is skipped.
            if (item == null) {
                continue;
            }
            // A missing type or load type defaults to -1. A missing priority defaults to 1.
            int type = item.optInt(Constants.ITEM_TYPE_KEY, -1);
            int loadType = item.optInt(Constants.ITEM_LOAD_TYPE_KEY, -1);
            int clickType = item.optInt(Constants.ITEM_CLICK_TYPE_KEY, 0);
            long delay = item.optLong(Constants.ITEM_DELAY_KEY, 0);
            int flag = item.optInt(Constants.ITEM_FLAG_KEY, 0);
            int priority = item.optInt(Constants.ITEM_PRIORITY_KEY, 1);
            JSONObject triggers = item.optJSONObject(Constants.ITEM_TRIGGERS_KEY);
            // An item without triggers gets an empty map.
            if (triggers == null) {
                triggers = new JSONObject();
            }
            CampaignInfo campaign = parseCampaignInfo(item.optJSONObject(Constants.ITEM_CAMPAIGN_KEY));
            Map<String, List<String>> eventMap = new HashMap();
            Iterator<String> keys = triggers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A trigger value that is not an array makes urls null, and the exception ends the
                // whole parse through the constructor's catch.
                JSONArray urls = triggers.optJSONArray(key);
                List<String> list = new ArrayList(urls.length());
                for (int j = 0; j < urls.length(); j++) {
                    String url = urls.optString(j);
                    if (EtapConfig.DEBUG) {
                        url = CampaignUtils.normalizeUrl(url);
                    }
                    list.add(url);
                }

                eventMap.put(key, list);
            }

            // fromValue receives -1 when the load type is missing.
            AdFormat format = AdFormat.fromValue(loadType);
            CampaignItem campaignItem = new CampaignItem(campaign, eventMap, type, format, clickType, delay, flag, priority);
            campaignItem.source = DeviceInfo.optStringOrDefault(item, Constants.ITEM_SOURCE_KEY, "");
            campaignItem.hash = DeviceInfo.optStringOrDefault(item, Constants.ITEM_HASH_KEY, "");
            // The default is the index in the raw array, and skipped entries count toward it. If
            // entry 0 is not an object, the first stored item gets position 1.
            campaignItem.position = item.optInt(Constants.ITEM_POSITION_KEY, i);
            items.add(campaignItem);
        }
    }

    /**
     * Returns null for a null object or any failure, so CampaignItem.info can be null.
     */
    private static CampaignInfo parseCampaignInfo(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        try {
            String title = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_INFO_TITLE_KEY, "");
            String impressionUrl = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_IMPRESSION_URL_KEY, "");
            String clickUrl = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_CLICK_URL_KEY, "");
            String icon = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_ICON_KEY, "");
            String packageName = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_PACKAGE_NAME_KEY, "");
            String description = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_DESCRIPTION_KEY, "");
            String imageUrl = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_IMAGE_URL_KEY, "");
            if (EtapConfig.DEBUG) {
                imageUrl = CampaignUtils.normalizeUrl(imageUrl);
            }

            String trackingUrl = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_TRACKING_URL_KEY, "");
            float rating = (float) obj.optDouble(Constants.CAMPAIGN_RATING_KEY, 0);
            float score = (float) obj.optDouble(Constants.CAMPAIGN_SCORE_KEY, 0);
            String rateWeb = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_RATE_WEB_KEY, "");
            String path = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_PATH_KEY, "");
            String token = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_TOKEN_KEY, "");
            int video = obj.optInt(Constants.CAMPAIGN_VIDEO_KEY, 0);
            String videoUrl = obj.optString(Constants.CAMPAIGN_VIDEO_URL_KEY, Constants.NO_VIDEO_URL);
            JSONArray trusts = obj.optJSONArray(Constants.CAMPAIGN_TRUSTS_KEY);
            StringBuilder trustBuilder = new StringBuilder();
            // Every entry is followed by the separator, so ["a","b"] gives "a", separator, "b",
            // separator. A missing or empty array gives "".
            if (trusts != null && trusts.length() > 0) {
                for (int i = 0; i < trusts.length(); i++) {
                    trustBuilder.append(trusts.getString(i));
                    trustBuilder.append(Constants.CAMPAIGN_LIST_SEPARATOR);
                }
            }

            JSONArray flags = obj.optJSONArray(Constants.CAMPAIGN_FLAGS_KEY);
            StringBuilder flagBuilder = new StringBuilder();
            if (flags != null && flags.length() > 0) {
                for (int i = 0; i < flags.length(); i++) {
                    flagBuilder.append(flags.getString(i));
                    flagBuilder.append(Constants.CAMPAIGN_LIST_SEPARATOR);
                }
            }

            // The constructor takes 17 values. The fields after it are set separately and default
            // to "" or 0.
            CampaignInfo info = new CampaignInfo(title, impressionUrl, clickUrl, icon, packageName, description, imageUrl, trackingUrl, rating, score, rateWeb, path, token, video, videoUrl, trustBuilder.toString(), flagBuilder.toString());
            info.campId = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_ID_KEY, "");
            info.installs = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_INSTALLS_KEY, "");
            info.size = obj.optLong(Constants.CAMPAIGN_SIZE_KEY, 0);
            info.recommendMessage = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_CTA_KEY, "");
            info.md5 = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_MD5_KEY, "");
            info.appType = obj.optInt(Constants.CAMPAIGN_APP_TYPE_KEY, 0);
            info.sessionId = DeviceInfo.optStringOrDefault(obj, Constants.CAMPAIGN_SESSION_KEY, "");
            return info;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final class CampaignConfig {
        public String title;
        public String message;
        public String channel;
        public String platform;

        public CampaignConfig(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    public static final class CampaignInfo {
        public String title;
        public String impressionUrl;
        public String clickUrl;
        public String icon;
        public String packageName;
        public String description;
        public String imageUrl;
        public String trackingUrl;
        public float rating;
        public float score;
        public String rateWeb;
        public String path;
        public String token;
        public int video;
        public String videoUrl;
        public String trusts;
        public String flags;
        public String campId;
        public String installs;
        public long size;
        public String recommendMessage;
        public String md5;
        public int appType;
        public String sessionId;

        public CampaignInfo(String title, String impressionUrl, String clickUrl, String icon, String packageName, String description, String imageUrl, String trackingUrl, float rating, float score, String rateWeb, String path, String token, int video, String videoUrl, String trusts, String flags) {
            this.title = title;
            this.impressionUrl = impressionUrl;
            this.clickUrl = clickUrl;
            this.icon = icon;
            this.packageName = packageName;
            this.description = description;
            this.imageUrl = imageUrl;
            this.trackingUrl = trackingUrl;
            this.rating = rating;
            this.score = score;
            this.rateWeb = rateWeb;
            this.path = path;
            this.token = token;
            this.video = video;
            this.videoUrl = videoUrl;
            this.trusts = trusts;
            this.flags = flags;
        }
    }

    /**
     * readItems fills category with the item type.
     */
    public static final class CampaignItem {
        public CampaignInfo info;
        public Map<String, List<String>> triggers;
        public AdFormat format;
        /**
         * Starts at -1, and the constructor overwrites it with the item's type.
         */
        public int category = -1;
        public int clickType;
        public long delay;
        public int flag;
        public int priority;
        public String source;
        public String hash;
        public int position;

        public CampaignItem(CampaignInfo info, Map<String, List<String>> triggers, int category, AdFormat format, int clickType, long delay, int flag, int priority) {
            this.info = info;
            this.triggers = triggers;
            this.category = category;
            this.format = format;
            this.clickType = clickType;
            this.delay = delay;
            this.flag = flag;
            this.priority = priority;
        }
    }
}
