/*
 * Requests a single native ad through an AdManager and reports the result to a Handler as a
 * Message. A success carries arg1 4096 with the Ad in obj, and a failure carries arg1 4098 with an
 * AdError. load makes this object the manager's listener, so the callbacks below receive that
 * request's outcome. handler and requestMode must be set before any callback arrives. Mode 0
 * accepts the first ad returned, while mode 1 accepts only an ad that carries a 1200x627 creative.
 */
package com.briratia.impl.view;

import android.os.Handler;
import android.os.Message;

import com.briratia.Ad;
import com.briratia.AdError;
import com.briratia.EtapAdType;
import com.briratia.EtapBuild;
import com.briratia.device.AdListener;
import com.briratia.impl.AdManager;
import com.briratia.impl.cache.AdFormat;
import com.briratia.impl.model.ExtendedAd;

import java.util.List;

public final class NativeAdHandler implements AdListener {
    Handler handler;
    int requestMode;
    private boolean hasCreatives = false;

    public final void load(AdFormat adFormat, AdManager adManager, EtapBuild etapBuild) {
        // Registration has to come before adManager.load, otherwise results could reach an earlier
        // listener.
        adManager.listener = this;
        EtapBuild.Builder builder = new EtapBuild.Builder(etapBuild.getContext(), etapBuild.mPlacementId,
                EtapAdType.NATIVE.getType(), etapBuild.mAdListener);
        // Only RECTANGLE_BANNER calls setCreatives; every other format builds the request without
        // naming a creative size.
        if (adFormat == AdFormat.RECTANGLE_BANNER)
            builder.setCreatives(Ad.AD_CREATIVE_SIZE_1200x627);
        builder.setAdsNum(1);
        adManager.load(builder.build());
    }

    @Override
    public final void onError(AdError adError) {
        Message msg = handler.obtainMessage();
        msg.arg1 = 4098;
        msg.obj = adError;
        handler.sendMessage(msg);
    }

    @Override
    public final void onAdLoaded(Ad ad) {
    }

    @Override
    public final void onAdsLoaded(List<Ad> list) {
        if (list != null) {
            // Each success branch breaks after posting, so one list produces at most one success
            // message. Any requestMode other than 0 or 1 posts nothing at all.
            for (Object adObject : list) {
                if ((adObject instanceof Ad)) {
                    Ad adRes = (Ad) adObject;
                    if (requestMode == 0) {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 4096;
                        msg.obj = adRes;
                        handler.sendMessage(msg);
                        break;
                    } else if (requestMode == 1 && adRes != null && ((ExtendedAd) adRes).getCreatives(Ad.AD_CREATIVE_SIZE_1200x627) != null) {
                        hasCreatives = true;
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 4096;
                        msg.obj = adRes;
                        handler.sendMessage(msg);
                        break;
                    }
                }
            }

            // In mode 1, an empty list or a list without a matching creative posts NO_MATERIAL as
            // a 4098 message. A null list posts no message in either mode.
            if (requestMode == 1 && !hasCreatives) {
                Message msg = handler.obtainMessage();
                msg.arg1 = 4098;
                msg.obj = AdError.NO_MATERIAL;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public final void onAdClicked(Ad ad) {

    }
}
