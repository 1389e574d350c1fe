/*
 * Contract through which a background task delivers its result, its errors and its progress, and
 * through which the task can be cancelled.
 */
package com.belritix.smartmansions.tools;

import android.os.AsyncTask;

/**
 * Result channel of a background task.
 */
public interface GuiCallback<T> {

    void onSuccess(T result);

    boolean onError(Exception e);

    void onProgress(Object progress, Object total);

    void cancel();

    boolean isCancelled();

    void taskCancel(AsyncTask task);
}
