package com.briratia.device;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.briratia.impl.Constants;
import com.briratia.impl.HookFrameworkCheck;
import com.briratia.impl.AdManager;
import com.briratia.impl.cache.PrefsStore;
import com.briratia.impl.config2.ConfigManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Static helpers for device, app, network and view-visibility data. Most lookups are cached in
 * static fields, so the first result sticks for the life of the process.
 */
public final class DeviceInfo {

    private static String cachedAndroidId = null;
    /**
     * Any negative value means "not loaded yet"; 0 is a loaded result.
     */
    private static int appVersionCode = -2;
    private static String appVersionName;
    private static String networkOperator = "";
    private static boolean networkOperatorLoaded;
    private static String cachedDeviceModel = "";
    private static String cachedUniqueId = null;
    private static final String prefsName = Constants.PREFS_NAME;
    private static final String prefsKey = Constants.UNIQUE_ID_KEY;

    /**
     * The cache only holds a non-empty value, so a null or empty result is looked up again on the
     * next call.
     */
    public static String getAndroidId(final Context context) {
        if (TextUtils.isEmpty(cachedAndroidId)) {
            cachedAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return cachedAndroidId;
    }

    /**
     * The SIM country is preferred and the default locale's country is the fallback. Any failure
     * reading the SIM falls through to the locale.
     */
    public static String getCountryCode(final Context context) {
        String countryCode = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                countryCode = tm.getSimCountryIso().toUpperCase();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry().toUpperCase();
        }
        return countryCode;
    }

    /**
     * The reflective property is tried first and Build.MODEL is the fallback. An empty result is
     * not cached, so the lookup repeats.
     */
    public static String getDeviceModel() {
        if (TextUtils.isEmpty(cachedDeviceModel)) {
            cachedDeviceModel = readPropertyReflectively(Constants.MODEL_PROPERTY);
            if (TextUtils.isEmpty(cachedDeviceModel)) {
                cachedDeviceModel = android.os.Build.MODEL;
            }
        }
        return cachedDeviceModel;
    }

    /**
     * Returns "" on any reflection failure, and callers treat "" as "not available".
     */
    private static String readPropertyReflectively(String key) {
        String result = "";
        try {
            final Class cls = Class.forName(Constants.PROPERTIES_CLASS);
            final Method get = cls.getDeclaredMethod(Constants.PROPERTIES_GETTER, String.class, String.class);
            result = (String) get.invoke(null, key, "");
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses the second separator-delimited token of the file's first line and divides it by 1024,
     * so 3145728 becomes 3072. Any read or parse failure returns 0.
     */
    public static long getTotalMemoryMb() {
        BufferedReader reader = null;
        String firstLine;
        long totalKb = 0l;
        try {
            reader = new BufferedReader(new FileReader(Constants.MEMORY_INFO_FILE), 8192);
            firstLine = reader.readLine();
            final String[] tokens = firstLine.split(Constants.MEMORY_INFO_SEPARATOR);
            totalKb = Integer.parseInt(tokens[1]);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return totalKb / 1024;
    }

    /**
     * Returns 3 only if asking the runtime throws.
     */
    public static int getCpuCount() {
        try {
            return Runtime.getRuntime().availableProcessors();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 3;
    }

    /**
     * Block count and block size are longs, so the product does not overflow: 1000000 blocks of
     * 4096 bytes give 4096000000 / 1048576 = 3906. Failure returns "".
     */
    public static String getStorageSizeMb() {
        try {
            final StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long blockCount = statFs.getBlockCount();
            long blockSize = statFs.getBlockSize();
            return String.valueOf(blockCount * blockSize / 1024L / 1024L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Width comes first, then the separator, then height.
     */
    public static String getScreenSize(final Context context) {
        if (context == null) {
            return "";
        }
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        return width + Constants.SCREEN_SIZE_SEPARATOR + height;
    }

    /**
     * Counts as connected only with an active network that reports isConnected; a missing service
     * or a null context gives false.
     */
    public static boolean isNetworkConnected(final Context context) {
        if (context == null) {
            return false;
        }
        boolean connected = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        if (connectivityManager != null && (networkInfo = connectivityManager.getActiveNetworkInfo()) != null && networkInfo.isConnected()) {
            connected = true;
        }
        return connected;
    }

    private static String networkWifi = Constants.NETWORK_WIFI;
    private static String networkUnknown = Constants.NETWORK_UNKNOWN;

    /**
     * Only an active network that is both available and CONNECTED is classified. Mobile networks
     * map by subtype, Wi-Fi has its own value, and every other type, subtype or exception yields
     * networkUnknown.
     */
    public static String getNetworkType(final Context context) {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo;
            if (connectivityManager != null && (networkInfo = connectivityManager.getActiveNetworkInfo()) != null && networkInfo.isAvailable() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE: {
                    switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS: {
                        return Constants.NETWORK_GPRS;
                    }
                    case TelephonyManager.NETWORK_TYPE_EDGE: {
                        return Constants.NETWORK_EDGE;
                    }
                    case TelephonyManager.NETWORK_TYPE_UMTS: {
                        return Constants.NETWORK_UMTS;
                    }
                    case TelephonyManager.NETWORK_TYPE_CDMA: {
                        return Constants.NETWORK_CDMA;
                    }
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: {
                        return Constants.NETWORK_EVDO_0;
                    }
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: {
                        return Constants.NETWORK_EVDO_A;
                    }
                    case TelephonyManager.NETWORK_TYPE_1xRTT: {
                        return Constants.NETWORK_1XRTT;
                    }
                    case TelephonyManager.NETWORK_TYPE_HSDPA: {
                        return Constants.NETWORK_HSDPA;
                    }
                    case TelephonyManager.NETWORK_TYPE_HSUPA: {
                        return Constants.NETWORK_HSUPA;
                    }
                    case TelephonyManager.NETWORK_TYPE_HSPA: {
                        return Constants.NETWORK_HSPA;
                    }
                    case TelephonyManager.NETWORK_TYPE_IDEN: {
                        return Constants.NETWORK_IDEN;
                    }
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: {
                        return Constants.NETWORK_EVDO_B;
                    }
                    case TelephonyManager.NETWORK_TYPE_LTE: {
                        return Constants.NETWORK_LTE;
                    }
                    case TelephonyManager.NETWORK_TYPE_EHRPD: {
                        return Constants.NETWORK_EHRPD;
                    }
                    case TelephonyManager.NETWORK_TYPE_HSPAP: {
                        return Constants.NETWORK_HSPAP;
                    }
                    case TelephonyManager.NETWORK_TYPE_GSM: {
                        return Constants.NETWORK_GSM;
                    }
                    default: {
                        return networkUnknown;
                    }
                    }
                }
                case ConnectivityManager.TYPE_WIFI: {
                    return networkWifi;
                }
                case ConnectivityManager.TYPE_BLUETOOTH: {
                    return networkUnknown;
                }
                case ConnectivityManager.TYPE_DUMMY: {
                    return networkUnknown;
                }
                case ConnectivityManager.TYPE_ETHERNET: {
                    return networkUnknown;
                }
                case ConnectivityManager.TYPE_MOBILE_DUN: {
                    return networkUnknown;
                }
                case ConnectivityManager.TYPE_MOBILE_HIPRI: {
                    return networkUnknown;
                }
                case ConnectivityManager.TYPE_MOBILE_MMS: {
                    return networkUnknown;
                }
                case ConnectivityManager.TYPE_MOBILE_SUPL: {
                    return networkUnknown;
                }
                case ConnectivityManager.TYPE_WIMAX: {
                    return networkUnknown;
                }
                }
            } else {
                return networkUnknown;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkUnknown;
    }

    /**
     * Both parts are lower-cased, and an empty country still gets formatted.
     */
    public static String getLocaleString() {
        return String.format(Constants.LOCALE_FORMAT, Locale.getDefault().getLanguage().toLowerCase(), Locale.getDefault().getCountry().toLowerCase());
    }

    public static String getPackageName(final Context context) {
        return context.getApplicationInfo().packageName;
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getJavaVersion() {
        return System.getProperty(Constants.SYSTEM_PROPERTY_NAME);
    }

    /**
     * Returns an int flag: 1 for LARGE or bigger screen-size buckets, 0 otherwise.
     */
    public static int isTablet(final Context context) {
        boolean tablet = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        return tablet ? 1 : 0;
    }

    /**
     * The first result is cached even when it is a fallback. A call with a null context therefore
     * pins the fallback name for the process.
     */
    public static String getVersionName(final Context context) {
        if (appVersionName == null) {
            if (context == null) {
                appVersionName = Constants.VERSION_NAME_WITHOUT_CONTEXT;
            } else {
                final PackageManager packageManager = context.getPackageManager();
                try {
                    final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    appVersionName = packageInfo.versionName;
                } catch (NameNotFoundException e) {
                    appVersionName = Constants.VERSION_NAME_NOT_FOUND;
                }
            }
        }
        return appVersionName;
    }

    /**
     * As with the name, 0 from a null context or a missing package is cached and never retried.
     */
    public static int getVersionCode(final Context context) {
        if (appVersionCode < 0) {
            if (context == null) {
                appVersionCode = 0;
            } else {
                final PackageManager packageManager = context.getPackageManager();
                try {
                    final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    appVersionCode = packageInfo.versionCode;
                } catch (NameNotFoundException e) {
                    appVersionCode = 0;
                }
            }
        }
        return appVersionCode;
    }

    public static String getTimeZoneName() {
        try {
            return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        } catch (final Exception e) {
            return "";
        }
    }

    /**
     * The loaded flag is set even when context is null, so an early null-context call fixes "" for
     * good. A null operator string is normalised to "".
     */
    public static String getNetworkOperator(final Context context) {
        if (!networkOperatorLoaded) {
            if (context != null) {
                final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null && TextUtils.isEmpty(networkOperator = telephonyManager.getNetworkOperator())) {
                    networkOperator = "";
                }
            }
            networkOperatorLoaded = true;
        }
        return networkOperator;
    }

    /**
     * Above API 10, MODE_MULTI_PROCESS is used so other processes' writes are seen. A null context
     * returns null.
     */
    public static SharedPreferences getPreferences(String name, final Context context) {
        if (context != null) {
            return android.os.Build.VERSION.SDK_INT > 10 ? context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS) : context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Reads the stored id first and only fetches and stores a new one when it is empty. Any
     * failure, including null prefs from a null context, returns what was read and leaves the
     * cache null so the next call retries. The write is committed asynchronously, so an immediate
     * reread may still miss it.
     */
    public static String getUniqueId(final Context context) {
        if (cachedUniqueId == null) {
            try {
                cachedUniqueId = getPreferences(prefsName, context).getString(prefsKey, "");
                if (TextUtils.isEmpty(cachedUniqueId)) {
                    cachedUniqueId = HookFrameworkCheck.fetchId(context).id;
                    final SharedPreferences.Editor editor = getPreferences(prefsName, context).edit();
                    editor.putString(prefsKey, cachedUniqueId);
                    PrefsStore.apply(editor);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                String read = cachedUniqueId;
                cachedUniqueId = null;
                return read;
            }
        }
        return cachedUniqueId;
    }

    public static SharedPreferences getSharedPreferences(final Context context) {
        return getPreferences(prefsName, context);
    }

    /**
     * isNull is true for a missing key and for an explicit JSON null. Both return anotherValue
     * instead of the string form of null.
     */
    public static String optStringOrDefault(final JSONObject json, final String key, final String anotherValue) {
        if (json.isNull(key)) {
            return anotherValue;
        } else {
            return json.optString(key, anotherValue);
        }
    }

    /**
     * Each element is prefixed with a comma and the first comma is then removed: ("a","b") gives
     * "a,b". A null or empty array gives null.
     */
    public static String joinWithComma(final String... rules) {
        if (rules != null && rules.length > 0) {
            final StringBuilder joined = new StringBuilder();
            for (String rule : rules) {
                joined.append(',').append(rule);
            }
            joined.deleteCharAt(0);
            return joined.toString();
        } else {
            return null;
        }
    }

    // ---  VISIBILITY
    public static boolean isViewVisible(final View view) {
        // Cheap attachment, size and alpha checks run before the costly overlap geometry. Alpha
        // below 0.9 counts as not visible.
        if (view == null) {
            return false;
        }
        if (view.getParent() == null) {
            return false;
        }
        if (!view.isShown()) {
            return false;
        }
        if (view.getWindowVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0) {
            return false;
        }
        if (view.getAlpha() < 0.9f) {
            return false;
        }
        // Coordinates and RECT
        final int w = view.getWidth();
        final int h = view.getHeight();
        final int[] coords = new int[2];
        try {
            // An NPE here is treated as "not visible" rather than propagated.
            view.getLocationOnScreen(coords);
        } catch (NullPointerException e) {
            return false;
        }

        final Rect rect = new Rect();
        if (view.getGlobalVisibleRect(rect) == false) {
            return false;
        }

        Context ctx = view.getContext();

        final Vector<Rect> overlappingRects = getOverlappingRects(view);

        // The visible share is the union area of the covering rects with the view's rect minus
        // their union area without it. Example: a 100x100 view with a 100x40 strip drawn over it
        // gives 10000 - 4000 = 6000, which is 60%.
        int visibleArea = calculateVisibleArea(overlappingRects);
        overlappingRects.add(rect);
        int currentVisibleArea = calculateVisibleArea(overlappingRects);

        // Percent of new rect on visible area

        // Visible area of rect
        int newVisibleArea = currentVisibleArea - visibleArea;

        // Total area of rect
        int totalArea = view.getMeasuredHeight() * view.getMeasuredWidth();

        // Area of field in Percent
        float areaPercent = (newVisibleArea / (float) totalArea) * 100;

        // The threshold is a percentage taken from remote config.
        if (areaPercent < ConfigManager.getInstance(AdManager.getAppContext()).getConfig().visibility.minVisiblePercent) {
            return false;
        }
        // The view's own context may not be the Activity; fall back to the parent's context
        if (!(ctx instanceof Activity)) {
            try {
                ViewGroup ctxParent = (ViewGroup) view.getParent();
                ctx = ctxParent.getContext();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The screen-on check needs the Activity context chosen above when one is reachable.
        if (!isScreenOn(ctx)) {
            return false;
        }

        final Map<String, String> windowDetails = getWindowFlags(ctx);
        final boolean checkOverlay = ConfigManager.getInstance(AdManager.getAppContext()).getConfig().visibility.checkOverlay;
        boolean overlayed = false;

        // If either state value is unobscured, the modal check is skipped. Otherwise, with overlay
        // checking enabled, a matching modal value marks the view as overlayed.
        if (!windowDetails.isEmpty()) {
            String keyGuard = windowDetails.get(Constants.PRIMARY_STATE_KEY);
            String locked = windowDetails.get(Constants.SECONDARY_STATE_KEY);

            if ((keyGuard != null && keyGuard.equals(Constants.UNOBSCURED_STATE_VALUE)) || (locked != null && locked.equals(Constants.UNOBSCURED_STATE_VALUE))) {
                overlayed = false;
            } else {
                if (checkOverlay) {
                    final String modal = windowDetails.get(Constants.MODAL_KEY);

                    if (modal != null && modal.equals(Constants.MODAL_VALUE)) {
                        overlayed = true;
                    }
                }
            }
        }
        if (overlayed) {
            return false;
        }

        // This second overlay test runs independently of the state checks above.
        if (checkOverlay && isOverlayed(windowDetails)) {
            return false;
        }
        return true;
    }

    /**
     * True only when all three keys are present with the expected values. A null or empty map
     * gives false.
     */
    public static boolean isOverlayed(final Map<String, String> details) {
        if (details == null || details.isEmpty()) {
            return false;
        }
        final String keyguard = details.get(Constants.OVERLAY_FIRST_KEY);
        final String showWhenLocked = details.get(Constants.OVERLAY_SECOND_KEY);
        final String windowType = details.get(Constants.OVERLAY_THIRD_KEY);
        if (keyguard != null && keyguard.equals(Constants.OVERLAY_FLAG_VALUE) && showWhenLocked != null && showWhenLocked.equals(Constants.OVERLAY_FLAG_VALUE) && windowType != null && windowType.equals(Constants.OVERLAY_THIRD_VALUE)) {
            return true;
        }

        return false;
    }

    /**
     * The keyguard entry is always written first, and window type and flag entries only when ctx
     * is an Activity with a window. An exception keeps whatever was already added, possibly
     * leaving the map empty.
     */
    public static Map<String, String> getWindowFlags(final Context ctx) {
        final Map<String, String> windowMap = new HashMap<String, String>();

        try {
            final KeyguardManager km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
            windowMap.put(Constants.KEYGUARD_KEY, String.valueOf(km != null && km.inKeyguardRestrictedInputMode()));

            final Activity activity = (ctx instanceof Activity) ? (Activity) ctx : null;
            if (activity != null) {
                final Window window = activity.getWindow();
                if (window != null) {
                    final int flags = window.getAttributes().flags;
                    final int type = window.getAttributes().type;
                    windowMap.put(Constants.WINDOW_TYPE_KEY, Integer.toString(type));
                    String modal = (flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) > 0 ? Constants.DISMISS_KEYGUARD_ON : Constants.DISMISS_KEYGUARD_OFF;
                    windowMap.put(Constants.DISMISS_KEYGUARD_KEY, modal);
                    String locked = (flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) > 0 ? Constants.SHOW_WHEN_LOCKED_ON : Constants.SHOW_WHEN_LOCKED_OFF;
                    windowMap.put(Constants.SHOW_WHEN_LOCKED_KEY, locked);
                }
            }
        } catch (Exception e) {

        }

        return windowMap;
    }

    /**
     * This method tells that device is interactive (screen is on) Please note that screen on/off state is independent
     * from state of keyguard (locked/unlocked).
     * 
     * @param context
     * @return <b>true</b> if power manager states that device is interactive, <br/>
     *         <b>true</b> also not powered manager returned; <br/>
     *         <b>false</b> if device is not interactive.
     */
    private static boolean isScreenOn(final Context context) {
        // A null context or an unreadable power state counts as "on", so visibility is never
        // rejected just because the state could not be read.
        if (context == null) {
            return true;
        }

        try {
            final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // isInteractive exists from KITKAT_WATCH; older releases use isScreenOn.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                return powerManager.isInteractive();
            } else {
                return powerManager.isScreenOn();
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Only siblings after the view are collected, since later children draw over earlier ones in
     * the default order. The walk then repeats for each ancestor until the parent is not a
     * ViewGroup.
     */
    private static Vector<Rect> getOverlappingRects(final View view) {
        final Vector<Rect> rects = new Vector<Rect>();
        if (!(view.getParent() instanceof ViewGroup)) {
            return rects;
        }

        final ViewGroup parent = (ViewGroup) view.getParent();
        int i = parent.indexOfChild(view) + 1;
        while (i < parent.getChildCount()) {
            rects.addAll(collectVisibleRects(parent.getChildAt(i)));
            i++;
        }

        rects.addAll(getOverlappingRects(parent));
        return rects;
    }

    /**
     * @param v
     *            Begin View
     * 
     * @return Collection of the rect of visible area
     */
    private static Vector<Rect> collectVisibleRects(final View v) {
        final Vector<Rect> vector = new Vector<Rect>();
        // Hidden or fully transparent views cover nothing.
        if (!v.isShown() || (android.os.Build.VERSION.SDK_INT >= 11 && v.getAlpha() <= 0)) {
            return vector;
        }

        if (v instanceof ViewGroup) {
            // A group with no background, or one whose background alpha is 0 on API 19+, is not
            // itself opaque, so only its children count. Below 19 any background is treated as
            // fully opaque.
            final int color = v.getBackground() == null ? 0 : android.os.Build.VERSION.SDK_INT >= 19 ? v.getBackground().getAlpha() : 0xFF;
            if (color <= 0) {
                final ViewGroup vg = (ViewGroup) v;
                int i = 0;
                while (i < vg.getChildCount()) {
                    vector.addAll(collectVisibleRects(vg.getChildAt(i)));
                    ++i;
                }

                return vector;
            }
        }

        final Rect r = new Rect();
        // Leaves and opaque groups contribute their on-screen visible rect, if they have one.
        if (v.getGlobalVisibleRect(r)) {
            vector.add(r);
        }

        return vector;

    }

    /**
     * Calculates the area covered by the union of the given rectangles.
     * 
     * @param v
     *            Vector of Rectangles.
     * 
     * @return Int of covered area
     */
    private static int calculateVisibleArea(final Vector<Rect> v) {
        // Coordinate compression: edges are sorted separately on each axis, and cell (j,k) spans
        // x[j-1]..x[j] by y[k-1]..y[k]. Two rects 0..10 x 0..10 and 5..15 x 0..10 give x =
        // [0,5,10,15] and mark three cells, for an area of 150. An empty vector gives 0.
        final int n = v.size();
        final int[] x = new int[2 * n];
        final int[] y = new int[2 * n];
        int i = 0;
        int xCount = 0;
        int yCount = 0;

        for (i = 0; i < n; i++) {
            final Rect c = v.elementAt(i);
            x[xCount++] = c.left;
            y[yCount++] = c.bottom;
            x[xCount++] = c.right;
            y[yCount++] = c.top;
        }

        Arrays.sort(x);
        Arrays.sort(y);
        // Memory grows as (2n)^2 booleans.
        final boolean covered[][] = new boolean[2 * n][2 * n];
        for (i = 0; i < n; i++) {
            final Rect r = v.elementAt(i);
            final int x1 = binarySearchIndex(x, r.left);
            final int x2 = binarySearchIndex(x, r.right);
            final int y1 = binarySearchIndex(y, r.top);
            final int y2 = binarySearchIndex(y, r.bottom);
            // Indices start at x1+1 and y1+1, so no cell with index 0 is ever marked. That keeps
            // x[i-1] and y[j-1] in range below.
            for (int j = x1 + 1; j <= x2; j++) {
                for (int k = y1 + 1; k <= y2; k++) {
                    covered[j][k] = true;
                }
            }
        }

        int area = 0;
        for (i = 0; i < 2 * n; i++) {
            for (int j = 0; j < 2 * n; j++) {
                area += covered[i][j] ? (x[i] - x[i - 1]) * (y[j] - y[j - 1]) : 0;
            }
        }

        return area;
    }

    /**
     * Given a non empty <code>bins</code> array, find index such as bins[index] == p, or -1 if p is not in bins.
     */

    private static int binarySearchIndex(final int[] bins, final int p) {
        // Equal values may match any of their indices. Duplicate edges form zero-width strips, so
        // which one is found does not change the area.
        int from = 0;
        int to = bins.length;
        int mid = 0;
        while (from < to) {
            mid = from + (to - from) / 2;
            if (bins[mid] == p) {
                return mid;
            }

            if (bins[mid] > p) {
                to = mid;
            } else {
                from = mid + 1;
            }
        }

        return -1;
    }

}
