package com.briratia.impl.info;

/**
 * Success carries the URL of the loaded image; failure carries no reason.
 */
public interface AdResultListener {
    void onLoaded(String url);

    void onFailed();
}
