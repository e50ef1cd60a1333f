/*
 * Receives a background result; AsyncTask.onResult passes it here.
 */
package com.briratia.impl.model.task;

public interface TaskCallback<T> {
    void onComplete(T result);
}
