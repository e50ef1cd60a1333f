/*
 * Carries an offer's full ad data on top of the base Ad and makes it Parcelable. writeToParcel
 * appends these fields after the base fields, and the private Parcel constructor, reached through
 * CREATOR, reads them back in exactly the same order. Most fields are final; flags and state stay
 * mutable. The public constructor does not set state, so a new ad starts with 0.
 */
package com.briratia.impl.model;

import android.os.Parcel;

import com.briratia.Ad;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An Ad with everything the offer reply said of it. The triggers map holds URL lists by key: the
 * creative sizes (Ad.AD_CREATIVE_SIZE_1200x627) among them.
 */
public final class ExtendedAd extends Ad {
    public final String installs;
    public final long fileSize;
    public final float rate;
    public final float storeRating;
    /** The ad's click link. */
    public final String landingUrl;
    public final String channel;
    /** The item type, as text. */
    public final String category;
    public final int priority;
    public final String source;
    public final String md5;
    public final int appType;
    public final Map<String, List<String>> triggers;
    public final String hash;
    public final int position;
    public final String trigger;
    public final String region;
    public final String platform;
    public int flags;
    /** The ad's impression link. */
    public final String callback;
    public final String extra;
    public final String sessionId;
    /** 1 shows the AdChoices mark. */
    public int state;

    public ExtendedAd(String campId, String packageName, String icon, String description, String name,
            String installs, long size, String recommendMessage, float rate, float storeRating,
            String landingUrl, String channel, int category, int priority, String source, String md5,
            int appType, Map<String, List<String>> triggers, String hash, int position, String trigger,
            String region, String platform, int flags, String callback, String extra, String sessionId) {
        super(campId, packageName, icon, description, name, recommendMessage);
        this.installs = installs;
        this.fileSize = size;
        this.rate = rate;
        this.storeRating = storeRating;
        this.landingUrl = landingUrl;
        this.channel = channel;
        // category is taken as an int but stored as its decimal text, and that text is what gets
        // parcelled.
        this.category = String.valueOf(category);
        this.priority = priority;
        this.source = source;
        this.md5 = md5;
        this.appType = appType;
        this.triggers = triggers;
        this.hash = hash;
        this.position = position;
        this.trigger = trigger;
        this.region = region;
        this.platform = platform;
        this.flags = flags;
        this.callback = callback;
        this.extra = extra;
        this.sessionId = sessionId;
    }

    /**
     * Reads must mirror writeToParcel field for field and type for type. Adding, removing or
     * reordering a field in one but not the other misreads every later value.
     */
    private ExtendedAd(Parcel in) {
        super(in);
        installs = in.readString();
        fileSize = in.readLong();
        rate = in.readFloat();
        storeRating = in.readFloat();
        landingUrl = in.readString();
        channel = in.readString();
        category = in.readString();
        priority = in.readInt();
        source = in.readString();
        md5 = in.readString();
        appType = in.readInt();
        // A count of -1 marks a null map, so null and empty stay different after a round trip.
        int count = in.readInt();
        triggers = count < 0 ? null : new HashMap<String, List<String>>();
        for (int i = 0; i < count; i++) {
            // Each entry is a key followed by its list, as written below; a null list written by
            // writeStringList reads back as null.
            triggers.put(in.readString(), in.createStringArrayList());
        }
        hash = in.readString();
        position = in.readInt();
        trigger = in.readString();
        region = in.readString();
        platform = in.readString();
        flags = in.readInt();
        callback = in.readString();
        extra = in.readString();
        sessionId = in.readString();
        // state is parcelled last, so a value set after construction survives the round trip.
        state = in.readInt();
    }

    /**
     * The creative URLs of that size, or null when the ad has none.
     */
    public List<String> getCreatives(String size) {
        // A missing size and a null map both give null.
        return triggers == null ? null : triggers.get(size);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first because super(in) reads them first.
        super.writeToParcel(dest, flags);
        dest.writeString(installs);
        dest.writeLong(fileSize);
        dest.writeFloat(rate);
        dest.writeFloat(storeRating);
        dest.writeString(landingUrl);
        dest.writeString(channel);
        dest.writeString(category);
        dest.writeInt(priority);
        dest.writeString(source);
        dest.writeString(md5);
        dest.writeInt(appType);
        // HashMap entry order does not matter here, since the reader puts the pairs back by key.
        dest.writeInt(triggers == null ? -1 : triggers.size());
        if (triggers != null) {
            for (Map.Entry<String, List<String>> entry : triggers.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeStringList(entry.getValue());
            }
        }
        dest.writeString(hash);
        dest.writeInt(position);
        dest.writeString(trigger);
        dest.writeString(region);
        dest.writeString(platform);
        // this.flags is the ad's field; the parameter flags holds the Parcelable write flags
        // passed to super.
        dest.writeInt(this.flags);
        dest.writeString(callback);
        dest.writeString(extra);
        dest.writeString(sessionId);
        dest.writeInt(state);
    }

    /**
     * Android rebuilds Parcelable objects through a public static field named CREATOR; without it
     * an ExtendedAd could not be unparcelled.
     */
    public static final Creator<ExtendedAd> CREATOR = new Creator<ExtendedAd>() {
        @Override
        public ExtendedAd createFromParcel(Parcel in) {
            return new ExtendedAd(in);
        }

        @Override
        public ExtendedAd[] newArray(int size) {
            return new ExtendedAd[size];
        }
    };
}
