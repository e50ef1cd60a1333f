/*
 * Fetches one bitmap per task on the shared thread pool and delivers the result on the main
 * thread. The bitmap goes either into an ImageView or, with no view, into a listener call. A
 * static LruCache of up to 8 MiB of pixel bytes is shared by all tasks and checked before any
 * download. That cache lets a listener-mode task preload an image that a later ImageView-mode task
 * shows without fetching it again.
 */
package com.briratia.impl.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.briratia.impl.cache.CampaignUtils;
import com.briratia.impl.device.ThreadPool;
import com.briratia.impl.info.AdResultListener;
import com.briratia.impl.info.HttpClient;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads an image in the background, into an ImageView or just into the memory cache with a
 * listener told of the outcome (onLoaded with the URL, or onFailed). A cached image is not
 * downloaded again.
 */
public final class ImageLoadTask {
    /**
     * The limit is counted in bytes, because sizeOf returns each bitmap's getByteCount instead of
     * the default count of one per entry.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    private final Context context;
    private final String url;
    private final AdResultListener listener;
    private final ImageView imageView;

    public ImageLoadTask(Context context, String url, AdResultListener listener) {
        // The listener-mode constructor sets no view; execute reports through the listener only.
        this.context = context.getApplicationContext();
        this.url = url;
        this.listener = listener;
        this.imageView = null;
    }

    public ImageLoadTask(ImageView imageView, String url) {
        this.context = imageView.getContext().getApplicationContext();
        this.url = url;
        // The view-mode constructor sets no listener, so a failure in this mode is silent.
        this.listener = null;
        this.imageView = imageView;
    }

    public void execute() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load();
                // Posting to the main thread lets the view be touched and the listener be called
                // there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load leaves the view's current image unchanged.
                        if (bitmap != null && imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        if (listener == null) {
                            return;
                        }
                        if (bitmap != null) {
                            listener.onLoaded(url);
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        });
    }

    private Bitmap load() {
        if (url == null) {
            // A null URL counts as a failure, so the listener gets onFailed.
            return null;
        }
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        HttpURLConnection conn = null;
        try {
            conn = HttpClient.open(url);
            conn.setRequestProperty("User-Agent", CampaignUtils.getUserAgent(context));
            // Only 200 is accepted here, which is stricter than the 2xx range HttpClient.get
            // accepts.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                // decodeStream gives null for data that is not an image, and then nothing is
                // cached.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs on every path, early returns and exceptions included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
