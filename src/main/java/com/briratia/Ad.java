package com.briratia;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One native ad as a host app sees it. Parcelable, so it travels in intents and saved state.
 */
public class Ad implements Parcelable {
    public static final String AD_CREATIVE_SIZE_1200x627 = "1200x627";

    private final String campId;
    private final String packageName;
    private final String icon;
    private final String description;
    private final String name;
    private final String callToAction;

    public Ad(String campId, String packageName, String icon, String description, String name,
            String callToAction) {
        this.campId = campId;
        this.packageName = packageName;
        this.icon = icon;
        this.description = description;
        this.name = name;
        this.callToAction = callToAction;
    }

    protected Ad(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString());
    }

    public String getCampId() {
        return campId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public CharSequence getAdCallToAction() {
        return callToAction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(campId);
        dest.writeString(packageName);
        dest.writeString(icon);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(callToAction);
    }

    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };
}
