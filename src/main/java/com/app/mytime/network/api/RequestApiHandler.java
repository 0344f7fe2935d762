/*
 * Holds a shared RequestQueue, builds ApiRequestInfo requests from caller arguments and queues
 * them. setUp must run first, because queueVolleyRequest uses the stored queue directly. Each
 * public initiate method builds a request and passes it to the private one, which applies the
 * no-cache, no-retry policy, tells the listener the request started and then queues it. The fire
 * helpers call listener callbacks and catch any exception those callbacks throw.
 */
package com.app.mytime.network.api;

import android.content.Context;

import com.app.mytime.data.AppConstants;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.lang.reflect.Type;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntityBuilder;

public class RequestApiHandler implements AppConstants {

	private static RequestQueue mRequestQueue;
	private static Context mContext;


	public static void setUp(Context ctx, RequestQueue requestQueue) {

		mContext = ctx;
		mRequestQueue = requestQueue;
	}

	public static <T> void initiateStandardGetApiRequest(Type typeOfT, Context context,
			String url, Map<String, String> headers, ApiRequestListener<T> listener) {

		// A GET has no body and no explicit content type, so ApiRequestInfo reports JSON in UTF-8
		// as its body type.
		initiateStandardApiRequest(typeOfT, context, Request.Method.GET, url, null, null, headers, listener);
	}

	public static <T> void initiateStandardApiRequest(Type typeOfT, Context context,
			int method, String url, String body, String contentType,
			Map<String, String> headers, ApiRequestListener<T> listener) {

		initiateStandardApiRequest(new ApiRequestInfo<T>(typeOfT, context, method, url, body, contentType, headers, listener));
	}

	public static <T> void initiateStandardApiRequest(Type typeOfT, Context context,
			int method, String url, MultipartEntityBuilder builder,
			Map<String, String> headers, ApiRequestListener<T> listener) {

		initiateStandardApiRequest(new ApiRequestInfo<T>(typeOfT, context, method, url, builder, headers, listener));
	}

	private static <T> void initiateStandardApiRequest(ApiRequestInfo<T> requestInfo) {

		// Without a context the request is dropped: no started event, no queueing and no later
		// callback.
		if (requestInfo.context == null) {
			return;
		}

		defaultVolleyRequestSetup(requestInfo);

		// The started event fires before the request is handed to Volley.
		fireStartedEvent(requestInfo.listener);
		queueVolleyRequest(requestInfo);
	}

	public static <T> void fireStartedEvent(ApiRequestListener<T> listener) {
		try {
			listener.onRequestStarted();

		} catch (Exception e) {
		}
	}

	public static <T> void fireCompletedEvent(ApiRequestListener<T> listener, T entity) {
		try {
			listener.onRequestCompleted(entity);
		} catch (Exception e) {
		}
	}

	public static <T> void fireCompletedEvent(ApiRequestInfo<T> requestInfo, T entity) {
		try {
			requestInfo.listener.onRequestCompleted(entity);
		} catch (Exception e) {
		}
	}

	public static <T> void fireErrorEvent(ApiRequestListener<T> listener, VolleyError error) {
		try {
			listener.onRequestError(error);
		} catch (Exception e) {
			// Unlike the completed events, an exception thrown by the error callback is printed
			// rather than silently discarded.
			e.printStackTrace();
		}
	}

	static void queueVolleyRequest(ApiRequestInfo<?> requestInfo) {
		mRequestQueue.add(requestInfo.getVolleyRequest());
	}

	static <RRType> Request<RRType> defaultVolleyRequestSetup(Request<RRType> request) {

		// Caching is off, so each call goes to the network and no stored reply is delivered.
		request.setShouldCache(false);
		// No retries: a single attempt with a two-minute timeout
		request.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 0.0F));

		return request;
	}
}
