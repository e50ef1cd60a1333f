package com.briratia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briratia.impl.BaseActivity;

import java.lang.reflect.Constructor;

/**
 * The library's one Activity. It hosts the screen whose class its intent names (a BaseActivity
 * built with its (Activity) constructor) and forwards the lifecycle to it.
 */
public class EtapActivity extends Activity {
    static final String EXTRA_DELEGATE = "com.briratia.extra.DELEGATE";
    private BaseActivity delegate;

    /**
     * An intent that starts the screen delegateClass; from a context that is not an Activity it
     * starts a new task.
     */
    public static Intent getIntent(Context context, Class<?> delegateClass) {
        Intent intent = new Intent(context, EtapActivity.class);
        intent.putExtra(EXTRA_DELEGATE, delegateClass.getName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<?> constructor = Class.forName(getIntent().getStringExtra(EXTRA_DELEGATE))
                    .getDeclaredConstructor(Activity.class);
            constructor.setAccessible(true);
            delegate = (BaseActivity) constructor.newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        delegate.onAttach(this);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (delegate != null) {
            delegate.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStop() {
        if (delegate != null) {
            delegate.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (delegate != null) {
            delegate.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (delegate != null) {
            delegate.onAdDismissed();
        }
        super.onBackPressed();
    }
}
