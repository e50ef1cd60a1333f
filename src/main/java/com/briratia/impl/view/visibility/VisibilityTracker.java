package com.briratia.impl.view.visibility;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.briratia.Ad;
import com.briratia.device.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports which tracked views are visible, at most one scan per 250 ms burst of draw or layout
 * events. new Handler() binds to the constructing thread's looper, and all state is used without
 * locking, so stay on that thread.
 */
public final class VisibilityTracker {
    public Callback callback;
    private boolean scheduled;
    private final Handler handler;
    public long sequenceCounter = 0L;
    private final ScanTask scanTask;
    private final ArrayList<View> staleViews;
    public boolean destroyed;
    public Map<View, TrackedAd> trackedViews = new HashMap<>(6);

    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private WeakReference<ViewTreeObserver> observerRef;

    public static Map<Integer, Integer> idMapping;

    static {
        idMapping = new HashMap<>();
    }

    public interface Callback {
        void onVisibleViews(Map<View, TrackedAd> trackedViews);
    }

    public final class TrackedAd {
        public Ad ad;
        public long sequence;
    }

    public VisibilityTracker(Context context) {
        this(context, new Handler());
    }

    private VisibilityTracker(Context context, Handler handler) {
        this.handler = handler;
        this.scanTask = new ScanTask();
        this.staleViews = new ArrayList<>(50);
        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            public final boolean onPreDraw() {
                VisibilityTracker.this.scheduleScan();
                // Returning true lets the draw proceed. This listener only schedules a scan.
                return true;
            }
        };
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public final void onGlobalLayout() {
                VisibilityTracker.this.scheduleScan();
            }
        };
        this.observerRef = new WeakReference<>(null);
        // With no target view, only an Activity context can anchor the listeners. Otherwise
        // attaching waits for the first track call.
        attach(context, null);
    }

    public final void attach(final Context context, final View targetView) {
        ViewTreeObserver viewTreeObserver = this.observerRef.get();
        // Listeners stay on the first live observer. A different window is picked up only after
        // that observer dies.
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            return;  // Observer is still valid, no need to attach again
        }

        View decorView = null;
        if (context instanceof Activity) {
            decorView = ((Activity) context).getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
        }

        View contentView = null;
        if (targetView != null) {
            View rootView = targetView.getRootView();
            if (rootView != null) {
                View rootContentView = rootView.findViewById(Window.ID_ANDROID_CONTENT);
                contentView = (rootContentView != null) ? rootContentView : rootView;
            }
        }

        // The Activity's content view takes precedence, so a target in another window is still
        // observed through the Activity's tree.
        View anchorView = (decorView != null) ? decorView : contentView;
        if (anchorView == null) return;

        ViewTreeObserver observe = anchorView.getViewTreeObserver();
        if (!observe.isAlive()) return;

        // Update the observer reference
        this.observerRef = new WeakReference<>(observe);
        observe.addOnPreDrawListener(this.preDrawListener);
        observe.addOnGlobalLayoutListener(this.layoutListener);
    }

    public final void track(final View view) {
        attach(view.getContext(), view);

        // Retrieve or create the tracked ad for the view
        TrackedAd ad = this.trackedViews.get(view);
        // Only a newly seen view triggers a scan. Tracking an existing view again just refreshes
        // its sequence.
        if (ad == null) {
            ad = new TrackedAd();
            this.trackedViews.put(view, ad);
            this.scheduleScan();
        }

        // Update the sequence number for the ad
        ad.sequence = this.sequenceCounter++;

        // Evict older tracked views every 50 operations
        if (this.sequenceCounter % 50L == 0L) {
            this.evictOlder(this.sequenceCounter - 50L);
        }
    }

    public final void evictOlder(final long n) {
        // Keys are collected first and removed afterwards, because removing while iterating the
        // entry set would throw ConcurrentModificationException.
        try {
            // Collect views that are older than the specified sequence number
            for (Map.Entry<View, TrackedAd> entry : this.trackedViews.entrySet()) {
                if (entry.getValue().sequence < n) {
                    this.staleViews.add(entry.getKey());
                }
            }

            // Remove collected stale views from the tracking map
            for (View view : this.staleViews) {
                if (this.trackedViews != null) {
                    this.trackedViews.remove(view);
                }
            }

            // Clear the list of stale views after removal
            this.staleViews.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops pending scans and detaches the listeners. destroyed is only a flag, and nothing in
     * this class reads it.
     */
    public final void destroy() {
        try {
            // Clear all tracked views
            this.trackedViews.clear();

            // Remove any pending scan tasks
            this.handler.removeMessages(0);
            this.scheduled = false;
            this.destroyed = true;  // Mark as destroyed

            // Remove the preDraw listener if the observer is still alive
            ViewTreeObserver viewTreeObserver = this.observerRef.get();
            if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnPreDrawListener(this.preDrawListener);
            }

            // Remove the layout listener if the observer is still alive
            if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                viewTreeObserver.removeGlobalOnLayoutListener(this.layoutListener);
            }

            // Clear the weak reference to the observer
            this.observerRef.clear();

            // Clear the callback reference
            this.callback = null;

            // Clear the hidden and visible views of the scan task
            this.scanTask.hiddenViews.clear();
            this.scanTask.visibleViews.clear();

            // Remove any callbacks from the handler related to the scan task
            this.handler.removeCallbacks(this.scanTask);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Folds a burst of pre-draw and layout events into one scan 250 ms after the first event. The
     * flag is cleared when the scan runs.
     */
    public final void scheduleScan() {
        if (this.scheduled) {
            // Already scheduled, no need to schedule again
            return;
        }

        // Mark as scheduled
        this.scheduled = true;

        // Post the scan task with a delay
        this.handler.postDelayed(this.scanTask, 250L);
    }

    final class ScanTask implements Runnable {
        private VisibilityTracker tracker;
        private Map<View, TrackedAd> visibleViews;
        public final Map<View, TrackedAd> hiddenViews;

        ScanTask() {
            this.tracker = VisibilityTracker.this;
            this.hiddenViews = new HashMap<>();
            this.visibleViews = new HashMap<>();
        }

        public final void run() {
            final VisibilityTracker tracker = this.tracker;
            // Cleared first, so changes made during the callback can schedule the next scan.
            tracker.scheduled = false;

            // Clear hidden and visible views before re-scanning
            this.visibleViews.clear();
            this.hiddenViews.clear();

            // Iterate through tracked views and categorize them as visible or hidden
            for (Map.Entry<View, TrackedAd> entry : this.tracker.trackedViews.entrySet()) {
                final View key = entry.getKey();

                // Update visible and hidden views based on visibility status
                if (DeviceInfo.isViewVisible(key)) {
                    this.visibleViews.put(key, entry.getValue());
                } else {
                    this.hiddenViews.put(key, entry.getValue());
                }
            }

            // Notify the callback with the visible views
            if (this.tracker.callback != null) {
                // Called even when nothing is visible, with an empty map.
                this.tracker.callback.onVisibleViews(this.visibleViews);
            }

        }
    }

}
