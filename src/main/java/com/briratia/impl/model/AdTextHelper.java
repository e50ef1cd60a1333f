/*
 * Supplies the button label for native layouts, falling back to a fixed word when the ad is null
 * or its call to action is null or empty.
 */
package com.briratia.impl.model;

import android.text.TextUtils;

import com.briratia.Ad;

/**
 * Texts the native layouts show.
 */
public final class AdTextHelper {
    static final String DEFAULT_BUTTON_TEXT = "Install";

    private AdTextHelper() {
    }

    /**
     * The ad's call to action, or "Install" when the offer gave none.
     */
    public static CharSequence getButtonText(Ad ad) {
        CharSequence text = ad == null ? null : ad.getAdCallToAction();
        return TextUtils.isEmpty(text) ? DEFAULT_BUTTON_TEXT : text;
    }
}
