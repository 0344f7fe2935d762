package com.app.mytime.network.listeners;

import com.app.mytime.network.api.ApiRequestInfo;
import com.android.volley.VolleyError;

/**
 * This is abstract class, it is wrapper for handling API's callbacks.
 */
public abstract class ApiRequestListener<T> {
    /**
     * Basic request's info.
     */
    public ApiRequestInfo<T> requestInfo;

    /**
     * Called when a request starts.
     */
    public void onRequestStarted() throws Exception {
    }

    /**
     * Called with the response of a completed request.
     */
    public void onRequestCompleted(T response) throws Exception {
    }

    /**
     * Called when a request fails.
     */
    public void onRequestError(VolleyError ve) throws Exception {
    }

}
