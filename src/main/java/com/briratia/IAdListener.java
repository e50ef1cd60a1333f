package com.briratia;

import java.util.List;

/**
 * A host app's listener for one placement. Banners and interstitials pass null to onAdLoadFinish;
 * native loads pass the ads.
 */
public interface IAdListener {
    void onAdLoadFinish(List<Ad> ads);

    void onAdError(AdError error);

    void onAdClicked();

    void onAdShowed();

    void onAdClosed();
}
