package com.briratia.device;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lifecycle events forwarded to an implementer, named after the platform callbacks.
 */
public interface ActivityCallback {
    void onStart();

    void onSaveInstanceState(Bundle outState);

    void onStop();

    void onDestroy();

    void onCreate(Bundle savedInstanceState);

    void onAttach(Activity activity);
}
