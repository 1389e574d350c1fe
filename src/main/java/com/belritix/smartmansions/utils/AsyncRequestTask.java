/*
 * Sends one HTTP request through Volley and reports the outcome to an AsyncRequestTaskListener.
 * doInBackground only builds a StringRequest and adds it to a static, lazily created RequestQueue
 * shared by all tasks, so onPostExecute fires before the network reply arrives. The reply or error
 * comes later through the listener's processResponse or onFailure. The listener's onPreExecute,
 * onPostExecute and onTaskCancelled mirror the AsyncTask lifecycle, and each listener call is
 * skipped when no listener is set.
 */
package com.belritix.smartmansions.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class AsyncRequestTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;

    private AsyncRequestTaskListener mListener;
    private final String mRequestTag;
    private final String mRequestUrl;
    private final int mRequestType;
    private final Map<String, String> mRequestParameters;

    private final static String LOG_TAG = AsyncRequestTask.class.getSimpleName();

    /**
     * Per-attempt timeout in milliseconds. With Volley's default retry count and backoff
     * multiplier, each retry raises this timeout.
     */
    private static final int REQUEST_SOCKET_TIMEOUT = 5000;

    /**
     * One request queue, with its dispatcher threads, serves every task of the app.
     */
    private static RequestQueue sRequestQueue;

    public AsyncRequestTask(final Context context, final String requestTag, final String requestUrl, final int requestType, final Map<String, String> requestParameters, AsyncRequestTaskListener listener) {
        this.context = context;

        mRequestTag = requestTag;
        mRequestUrl = requestUrl;
        mRequestType = requestType;
        mRequestParameters = requestParameters;

        mListener = listener;
    }

    private <T> void addToRequestQueue(Request<T> request) {
        // The tag lets Volley cancel every queued request that carries the same tag at once.
        request.setTag(mRequestTag);
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        REQUEST_SOCKET_TIMEOUT,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );
        // The queue is created for the first request and reused for every later one.
        if (sRequestQueue == null) {
            // Using the application context keeps the shared queue from holding the context of the
            // task that created it.
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        sRequestQueue.add(
                request
        );
    }

    /**
     * requestType is one of Volley's Request.Method codes. getParams supplies the form parameters
     * that Volley encodes into the body of POST or PUT requests.
     */
    private void doRequest(final String url, final int requestType, final Map<String, String> requestParams) {
        StringRequest request = new StringRequest(requestType, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers on the main thread. The listener is checked at delivery time
                // because setRequestTaskListener may have replaced or cleared it by then.
                if(mListener!=null)
                    mListener.processResponse(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(LOG_TAG, "Error.Response", error);
                        if(mListener!=null)
                            mListener.onFailure(error);

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }
        };

        addToRequestQueue(request);
    }

    @Override
    protected Boolean doInBackground(final Void... voids) {
        try {

            // True means only that the request was queued, not that it succeeded. False is
            // returned only if building or queuing the request throws.
            doRequest(mRequestUrl, mRequestType, mRequestParameters);

            return true;
        } catch (final Exception ignore) {
            return false;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(mListener!=null)
            mListener.onTaskCancelled();
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        if(mListener!=null)
            mListener.onPostExecute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(mListener!=null)
            mListener.onPreExecute();
    }

    /**
     * Replacing the listener also redirects a reply still in flight, since the callbacks read the
     * field when they fire.
     */
    public void setRequestTaskListener(final AsyncRequestTaskListener listener) {
        this.mListener = listener;
    }
}
