package com.briratia;

import android.content.Context;

/**
 * What to load for a placement: the ad type, the creative size wanted and how many ads.
 */
public final class EtapBuild {
    public final String mPlacementId;
    public final IAdListener mAdListener;
    public final int mAdType;
    public final String mCreatives;
    public final int mAdsNum;
    private final Context context;

    private EtapBuild(Builder builder) {
        context = builder.context;
        mPlacementId = builder.placementId;
        mAdType = builder.adType;
        mAdListener = builder.adListener;
        mCreatives = builder.creatives;
        mAdsNum = builder.adsNum;
    }

    public Context getContext() {
        return context;
    }

    public static final class Builder {
        private final Context context;
        private final String placementId;
        private final int adType;
        private final IAdListener adListener;
        private String creatives;
        private int adsNum = 1;

        public Builder(Context context, String placementId, int adType, IAdListener adListener) {
            this.context = context;
            this.placementId = placementId;
            this.adType = adType;
            this.adListener = adListener;
        }

        /**
         * The creative size the ads must carry, e.g. Ad.AD_CREATIVE_SIZE_1200x627.
         */
        public Builder setCreatives(String size) {
            creatives = size;
            return this;
        }

        public Builder setAdsNum(int num) {
            adsNum = num;
            return this;
        }

        public EtapBuild build() {
            return new EtapBuild(this);
        }
    }
}
