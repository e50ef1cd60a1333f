package com.briratia.impl.cache;

import android.os.Handler;
import android.os.Looper;

import com.briratia.impl.device.ThreadPool;

/**
 * Runs doInBackground on the thread pool and hands its result to onResult on the main thread. A
 * task that throws is logged and gets no onResult.
 */
public abstract class BackgroundTask {

    protected BackgroundTask() {
    }

    protected abstract Object doInBackground();

    protected abstract void onResult(Object result);

    public void execute() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = doInBackground();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onResult(result);
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
