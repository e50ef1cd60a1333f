package com.briratia.impl.ad2;

/**
 * Ad kinds by their numeric code.
 */
public enum AdType {
    INTERSTITIALAD(2);

    public final int code;

    AdType(int code) {
        this.code = code;
    }
}
