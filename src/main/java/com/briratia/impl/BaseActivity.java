package com.briratia.impl;

import android.app.Activity;
import android.os.Bundle;

import com.briratia.device.ActivityCallback;

/**
 * A screen of the library, run inside EtapActivity, which forwards its lifecycle here. The hooks
 * other than onCreate and onAttach do nothing unless a screen overrides them.
 */
public abstract class BaseActivity implements ActivityCallback {
    protected Activity activity;

    protected BaseActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public abstract void onCreate(Bundle savedInstanceState);

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // no default work
    }

    public void onResume() {
        // no default work
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // no default state
    }

    @Override
    public void onStop() {
        // no default work
    }

    @Override
    public void onDestroy() {
        // no default work
    }

    /**
     * The user left the screen with back.
     */
    public void onAdDismissed() {
        // no default work
    }
}
