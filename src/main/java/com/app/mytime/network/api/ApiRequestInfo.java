/*
 * Wraps one HTTP call as a Volley request whose reply is turned into a caller-chosen type and
 * handed to an ApiRequestListener. Either constructor links the new request to its listener and to
 * a fresh VolleyApiRequestErrorHandler through their requestInfo fields, so both can reach this
 * request later. The body is either a plain string or a multipart entity, and getBody and
 * getBodyContentType use the entity first when it exists. When a reply arrives,
 * parseNetworkResponse picks a result form from typeOfT, and Volley then calls deliverResponse,
 * which passes the result on through RequestApiHandler.fireCompletedEvent.
 */
package com.app.mytime.network.api;

import android.content.Context;

import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.network.listeners.VolleyApiRequestErrorHandler;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestInfo<T> extends Request<T> {

	public Type typeOfT;
	public Context context;
	public ApiRequestListener<T> listener;
	public HttpEntity mEntity;
	public int method;
	public String url;
	public String body;
	public String contentType;
	public Map<String, String> headers;

	private NetworkResponse networkResponse;


	public ApiRequestInfo(Type typeOfT, Context context, int method, String url,
			String body, String contentType, Map<String, String> headers, ApiRequestListener<T> listener) {

		// The error handler is built with null and gets this request on the next line, because
		// this cannot be passed inside the super call.
		super(method, url, new VolleyApiRequestErrorHandler(null, context));
		((VolleyApiRequestErrorHandler)getErrorListener()).requestInfo = this;
		listener.requestInfo = this;

		this.typeOfT = typeOfT;
		this.context = context;
		this.method = method;
		this.url = url;
		this.body = body;
		this.contentType = contentType;
		this.listener = listener;

		// A null headers map becomes an empty one, so getHeaders never returns null; a map that is
		// passed in is kept by reference.
		if (headers == null) {
			this.headers = new HashMap<String, String>();
		} else {
			this.headers = headers;
		}
	}


	public ApiRequestInfo(Type typeOfT, Context context, int method, String url,
			MultipartEntityBuilder builder, Map<String, String> headers, ApiRequestListener<T> listener) {

		super(method, url, new VolleyApiRequestErrorHandler(null, context));
		((VolleyApiRequestErrorHandler)getErrorListener()).requestInfo = this;
		listener.requestInfo = this;

		this.typeOfT = typeOfT;
		this.context = context;
		this.method = method;
		this.url = url;
		// The multipart entity is built once here; body and contentType stay null, so the content
		// type comes from the entity.
		this.mEntity = builder.build();
		this.listener = listener;

		if (headers == null) {
			this.headers = new HashMap<String, String>();
		} else {
			this.headers = headers;
		}
	}


	protected static final String PROTOCOL_CHARSET = "utf-8";

	/** Content type for request. */
	protected static final String PROTOCOL_CONTENT_TYPE =
	String.format("application/json; charset=%s", PROTOCOL_CHARSET);
	
	@Override
	public byte[] getBody() throws AuthFailureError {

		// A multipart entity takes precedence over the string body; if writing it throws, the
		// exception is logged and the bytes that reached the stream are still returned.
		if (mEntity != null) {
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			try {
				
				mEntity.writeTo(bos);
				
			} catch (IOException e) {
				
				VolleyLog.e("IOException writing to ByteArrayOutputStream");

			} catch (Exception e) {
			    
				e.printStackTrace();
			
			}

			return bos.toByteArray();
		}

		try {
			
	        // A string body is sent as UTF-8 bytes, while a null body, as in the GET helper, sends
	        // no body.
	        return body == null ? null : body.getBytes(PROTOCOL_CHARSET);
	    
		} catch (UnsupportedEncodingException uee) {
	    
	    } catch (Exception e) {
	    
		    e.printStackTrace();
		}
		
		return null;
	}

	
	@Override
	protected void deliverResponse(T response) {

		// Exceptions thrown by the listener are caught inside fireCompletedEvent, so they do not
		// propagate back into Volley.
		RequestApiHandler.fireCompletedEvent(this, response);
	}


	 @Override
	 public Map<String, String> getHeaders() throws AuthFailureError {

		 return headers;
	 }
	 
	
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {

		networkResponse = response;

		System.out.println("API :  " + url+ ",   Response Time  :: " + response.networkTimeMs);

		try {

			// If the target return type is Empty, then just return the instance
			if (this.typeOfT == Empty.class) {

				// Empty is checked before any decoding, so this result ignores both the body and
				// the Content-Type header.
				return Response.success((T) Empty.instance,
						HttpHeaderParser.parseCacheHeaders(response));
			}

			/*
			 * We are receiving a string, so first convert the byte to string
			 */
			String entityStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			
			System.out.println("response server :: "+entityStr);
			
			// If they are requesting for a string, then just return the string
			if (this.typeOfT == String.class) {

				// A String target is returned before the Content-Type test, so a text or HTML
				// reply still succeeds here.
				return Response.success((T) entityStr,
						HttpHeaderParser.parseCacheHeaders(response));
			}

			String mime = null;
			
			if (response.headers != null) {
			
				// The header is looked up under the key Content-Type; the prefix test below
				// accepts a value such as application/json; charset=utf-8, while text/html falls
				// to ParseError.
				mime = response.headers.get("Content-Type");
			}

			// Check to see if the response is JSON.
			if (mime != null && mime.startsWith("application/json")) {
				
				// If they are requesting for a JSONArray, then just return that
				if (this.typeOfT == JSONArray.class) {

					return Response.success((T) new JSONArray(entityStr),
							HttpHeaderParser.parseCacheHeaders(response));
				
				}
				
				// If they are requesting for a JSONObject, then just return that
				if (this.typeOfT == JSONObject.class) {

					return Response.success((T) new JSONObject(entityStr),
							HttpHeaderParser.parseCacheHeaders(response));
				}

				// Any other target type is filled by Gson from the JSON text, such as a model
				// class or a generic type.
				return Response.success(new Gson().fromJson(entityStr,
						this.typeOfT),
						HttpHeaderParser.parseCacheHeaders(response));

			} else {

				// Mime type for returned result is not JSON, so throw an error
				return Response.error(new ParseError());
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Each parse failure becomes a ParseError, which Volley routes to the error listener
			// given in the constructor.
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public String getBodyContentType() {

		if (mEntity != null) {

			// Order of precedence: the multipart entity's own type, which carries its boundary,
			// then the caller's contentType, then JSON in UTF-8.
			return mEntity.getContentType().getValue();
		
		} else if (contentType != null) {

			return contentType;
		}

		return PROTOCOL_CONTENT_TYPE;
	}

	/**
	 * Returns this same object, since it is itself the Volley request; queueVolleyRequest adds it
	 * through this method.
	 */
	public Request<T> getVolleyRequest() {
		return this;
	}

}
