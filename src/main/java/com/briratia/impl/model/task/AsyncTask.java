package com.briratia.impl.model.task;

import com.briratia.impl.cache.BackgroundTask;

/**
 * Adapts BackgroundTask to a single compute() method plus an optional callback. The callback is
 * raw, so the result is passed on unchecked.
 */
public abstract class AsyncTask<T> extends BackgroundTask {
    private TaskCallback callback;

    public AsyncTask(TaskCallback cb) {
        callback = cb;
    }

    /**
     * Passes the background task result to the callback, if one is set
     *
     * @param result Background task result
     */
    @Override
    protected final void onResult(Object result) {
        // With no callback the result is dropped.
        if (null != callback) callback.onComplete(result);
    }

    /**
     * Runs in the background and returns the result of {@link #compute()}
     */
    @Override
    protected final T doInBackground() {
        return compute();
    }

    /**
     * Run some computation in background task
     *
     * @return Result of computation
     */
    public abstract T compute();
}
