/*
 * Callbacks of a request task: start and end hooks, progress text with a format string,
 * cancellation, Volley failures, and boolean hooks for the reply as raw text or JSON.
 */
package com.belritix.smartmansions.utils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Result channel of AsyncRequestTask.
 */
public interface AsyncRequestTaskListener {

    boolean processResponse(String response);

    boolean saveResponse(JSONObject response);

    void onFailure(VolleyError volleyError);

    void onProgress(String message, String formatString);

    void onTaskCancelled();

    void onPostExecute();

    void onPreExecute();
}
