package com.briratia.impl.cache;

import android.content.Context;
import android.text.TextUtils;

import com.briratia.device.DeviceInfo;

/**
 * Tells whether this device may request ads now: it needs a network and the host's app key.
 */
public final class DeviceChecker {
    private static final DeviceChecker instance = new DeviceChecker();

    private DeviceChecker() {
    }

    public static DeviceChecker getInstance() {
        return instance;
    }

    public boolean isAllowed(Context context) {
        return DeviceInfo.isNetworkConnected(context) && !TextUtils.isEmpty(PrefsStore.getAppKey(context));
    }
}
