/*
 * Base class for the library's Robolectric tests. Before each test it wipes the library's static
 * singletons and caches, starts the local ad server and writes host meta-data pointing the library
 * at it. It also answers binds to the advertising-id service with a local binder. After each test
 * it waits for the library's thread pool to drain and stops the server. Subclasses advance work
 * through await and pause, which alternately advance the main looper clock and sleep for real, so
 * that both posted main-thread work and background threads make progress.
 */
package com.briratia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.briratia.device.DeviceInfo;
import com.briratia.impl.AdManager;
import com.briratia.impl.activity.AdDisplayActivity;
import com.briratia.impl.activity.AdViewCache;
import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.cache.PrefsStore;
import com.briratia.impl.config.ServerConfig;
import com.briratia.impl.config2.ConfigManager;
import com.briratia.impl.device.ThreadPool;
import com.briratia.impl.dsp.BannerLoader;
import com.briratia.impl.info.AdDisplayer;
import com.briratia.impl.info.PlacementChecker;
import com.briratia.impl.report.store.ReportStore;
import com.briratia.impl.report3.ReportManager;
import com.briratia.impl.storage.CacheManager;
import com.briratia.impl.sync.SyncManager;
import com.briratia.impl.view.InternalBroadcastReceiver;
import com.briratia.stubs.AdIdServiceStandIn;
import com.briratia.stubs.AdServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Starts the ad server stand-in and the advertising-id stand-in for each test, points the host
 * settings at them, and clears the library's process-wide state, which outlives a Robolectric
 * test.
 */
public abstract class LibraryTestCase {
    protected static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    protected AdServerStandIn server;
    protected Application app;

    @Before
    public void startStandIns() throws Exception {
        // State is reset first because static fields live on across tests in the same process and
        // would hand this test the last test's config, caches or pending ad.
        resetLibraryState();
        // The server must be running before setAppKey, which reads its baseUrl.
        server = AdServerStandIn.start(0);
        app = RuntimeEnvironment.getApplication();
        setAppKey("demo-key");
        // Any bind to this advertising-id intent is answered with a local binder that reports
        // AD_ID and false, so the library gets an id without Play services.
        Intent bind = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.google.android.gms", "AdIdService"), new AdIdServiceStandIn(AD_ID, false));
    }

    /** Waits for the library's background work, so none of it reaches the next test, then stops. */
    @After
    public void stopStandIns() throws Exception {
        // The library's executor is read by reflection. The wait needs no running task and an
        // empty queue, so late work cannot reach the next test's server.
        ThreadPoolExecutor workers = (ThreadPoolExecutor) getStatic(ThreadPool.class, "executor");
        await("the library's background work", () -> workers.getActiveCount() == 0 && workers.getQueue().isEmpty());
        server.stop();
    }

    /** The host's meta-data: this app key (none for null), a channel and the stand-in's address. */
    protected void setAppKey(String appKey) {
        Bundle metaData = new Bundle();
        if (appKey != null) {
            metaData.putString(PrefsStore.APP_KEY_META, appKey);
        }
        metaData.putString(PrefsStore.CHANNEL_META, "test-channel");
        metaData.putString(ServerConfig.SERVER_META, server.baseUrl());
        // The package's whole metaData bundle is replaced, so passing null really removes the key,
        // as the NO_APP_KEY check needs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /**
     * Adds the view to a new activity's content, the way a host app does, and lets the window
     * manager show the window.
     */
    protected static Activity hostInActivity(View view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // Dispatching app visibility makes the window count as visible, which the rectangle tests
        // rely on before their shown flag turns true.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Installs a package on the device. */
    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs the main looper, 10 ms of its clock at a time, until the condition holds. */
    protected static void await(String what, BooleanSupplier condition) {
        // The 15 s limit is wall-clock time, since each step also sleeps 10 ms for real.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before any step, so a condition that already holds returns
        // without moving the clock.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            step();
        }
    }

    /** Lets the main looper and the background work run for about this long. */
    protected static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        // Advancing the looper clock fires delayed main-thread messages, and the real sleep gives
        // background threads time to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /** An IAdListener that writes down each call, in order. */
    protected static class RecordingListener implements IListAdListener {
        /**
         * Errors are recorded as "error " plus the AdError's string form, which tests compare
         * whole lists against.
         */
        public final List<String> calls = new ArrayList<String>();
        public List<Ad> ads;
        public AdError error;

        @Override
        public void onAdLoadFinish(List<Ad> loaded) {
            ads = loaded;
            calls.add("loaded");
        }

        @Override
        public void onAdError(AdError adError) {
            error = adError;
            calls.add("error " + adError);
        }

        @Override
        public void onAdClicked() {
            calls.add("clicked");
        }

        @Override
        public void onAdShowed() {
            calls.add("showed");
        }

        @Override
        public void onAdClosed() {
            calls.add("closed");
        }

        @Override
        public void onAdClicked(Ad ad) {
            // The Ad-carrying callbacks forward to the plain ones, so calls holds the same entries
            // whichever overload the library invokes.
            onAdClicked();
        }

        @Override
        public void onAdShowed(Ad ad) {
            onAdShowed();
        }

        public boolean finished() {
            // Becomes true on the first callback of any kind, so await(listener::finished) ends on
            // success and on error alike.
            return !calls.isEmpty();
        }
    }

    private static void resetLibraryState() throws Exception {
        // Each of these classes keeps its singleton in a static field named instance, and setting
        // it to null drops the previous test's object.
        for (Class<?> singleton : new Class<?>[] {CacheManager.class, ReportStore.class, ReportManager.class,
                ConfigManager.class, SyncManager.class, AdViewCache.class}) {
            setStatic(singleton, "instance", null);
        }
        setStatic(PlacementChecker.class, "cachedConfig", null);
        setStatic(PlacementChecker.class, "lastFetchTime", 0L);
        setStatic(AdDisplayer.class, "cachedResponse", null);
        setStatic(AdManager.class, "waitingRequests", null);
        setStatic(DeviceInfo.class, "cachedUniqueId", null);
        setStatic(AdDisplayActivity.class, "sCachedWebView", null);
        ((Map<?, ?>) getStatic(CampaignUtils.class, "lastShownTimes")).clear();
        ((Map<?, ?>) getStatic(BannerLoader.class, "nextConfigs")).clear();
        // The two maps above are emptied in place rather than replaced, and the pending ad is
        // cleared through the receiver's own method.
        InternalBroadcastReceiver.clearPendingAd();
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        // setAccessible lets these helpers reach private fields, and the null target used by
        // getStatic and setStatic works only for static fields.
        field.setAccessible(true);
        return field;
    }

    private static Object getStatic(Class<?> owner, String name) throws Exception {
        return field(owner, name).get(null);
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        field(owner, name).set(null, value);
    }
}
