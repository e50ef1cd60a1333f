package com.briratia.impl.ads;

import android.content.Context;

import com.briratia.Ad;
import com.briratia.device.DeviceInfo;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.cache.PrefsStore;
import com.briratia.impl.info.UploadCallback;
import com.briratia.impl.info.UrlResolver;
import com.briratia.impl.model.AdResponse;
import com.briratia.impl.model.ExtendedAd;
import com.briratia.impl.model.Strategy;

import java.util.List;

/**
 * Hands a fresh offer reply on: counts the launch and resolves, ahead of any click, where the
 * offers triggered by the placement lead.
 */
public final class AdDispatcher {

    private AdDispatcher() {
    }

    /**
     * keep: the resolved strategies are kept for the placement (UploadCallback mode 1) as well as
     * reported.
     */
    public static void launchAd(Context context, AdResponse response, boolean keep, String placement) {
        if (response == null) {
            return;
        }
        PrefsStore.addLaunch(context);
        List<Ad> ads = response.items == null ? null : CampaignUtils.buildAdList(true, context, response.items,
                response.items.size(), placement, placement, response.campaignConfig,
                DeviceInfo.getCountryCode(context), 0, false);
        if (ads == null) {
            return;
        }
        for (Ad ad : ads) {
            ExtendedAd extendedAd = (ExtendedAd) ad;
            Strategy strategy = new Strategy("", extendedAd.getPackageName(), extendedAd.landingUrl,
                    extendedAd.fileSize, extendedAd.position);
            UrlResolver.resolve(context, strategy, new UploadCallback(context, placement, keep ? 1 : 0), true);
        }
    }
}
