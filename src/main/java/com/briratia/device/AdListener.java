package com.briratia.device;

import com.briratia.Ad;
import com.briratia.AdError;

import java.util.List;

/**
 * Callbacks for ad load results, load errors and clicks.
 */
public interface AdListener {
    void onAdsLoaded(List<Ad> ads);

    void onAdLoaded(final Ad ad);

    void onError(AdError adError);

    void onAdClicked(Ad ad);

}
