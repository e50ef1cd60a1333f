package com.briratia.impl.info;

/**
 * Success carries the loaded HTML; failure carries no reason.
 */
public interface AdResultListener {
    void onLoaded(String html);

    void onFailed();
}
