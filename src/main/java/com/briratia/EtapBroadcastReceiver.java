package com.briratia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.briratia.impl.AdShowHelper;

/**
 * Declared in the manifest: a newly installed package (not an update) starts the install
 * attribution for it.
 */
public class EtapBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        Uri data = intent.getData();
        if (data != null) {
            AdShowHelper.showAd(context, data.getSchemeSpecificPart());
        }
    }
}
