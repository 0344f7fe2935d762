/*
 * Reacts to a failed Volley request before the caller's listener hears of it. When the error
 * carries a response body, the body is logged; a 403 then runs the subscription handling, a 426
 * runs the update handling, and any other status is parsed as JSON to check for a deleted account.
 * A deleted account notifies the listener itself, then exits or logs out and returns early. The
 * other paths, including a body that fails to parse, end by passing the error to the listener
 * through RequestApiHandler.fireErrorEvent.
 */
package com.app.mytime.network.listeners;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.mytime.activities.AccessibilityActivity;
import com.app.mytime.activities.DeviceAdminIntroActivity;
import com.app.mytime.activities.HomeActivity;
import com.app.mytime.activities.SplashActivity;
import com.app.mytime.activities.YoutubePlayerActivity;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.api.ApiRequestInfo;
import com.app.mytime.network.api.RequestApiHandler;
import com.app.mytime.network.constants.NetworkConstants;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.FileUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class handles Errors received on API request.
 * 
 */
public class VolleyApiRequestErrorHandler implements Response.ErrorListener {

	/** Basic request's info. */
	public ApiRequestInfo<?> requestInfo;

	/**
	 * Used for preferences, broadcasts and starting activities; its concrete type is also tested
	 * with instanceof to suppress some reactions, so the context the caller passes changes
	 * behaviour.
	 */
	public Context mContext;

	public VolleyApiRequestErrorHandler(ApiRequestInfo<?> requestInfo, Context context) {
		this.requestInfo = requestInfo;
		mContext=context;
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		// A null error, or one with no response or no body, skips all handling and goes straight
		// to the listener at the end.
		if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data!=null) {
			try {
				// new String(byte[]) decodes the body with the platform default charset.
				System.out.println("Error Response ::  " +new String(volleyError.networkResponse.data));
				FileUtils.writeToFile(requestInfo.getUrl(), new String(volleyError.networkResponse.data),
						AppConstants.LOGS_FILE_NAME);
				if (volleyError.networkResponse.statusCode == 403) {
					showSubscriptionError();
				} else if(volleyError.networkResponse.statusCode == 426) {
					showUpdateRequired();
				} else {
					// Reached for statuses other than 403 and 426; a body that is not a JSON
					// object throws JSONException here, which the catch below logs before the
					// listener is still notified.
					JSONObject jsonObject = new JSONObject(new String(volleyError.networkResponse.data));
					// optBoolean returns false for a missing or non-boolean key, so only an
					// explicit true takes the deleted-account branch, and likewise only an
					// explicit is_parent of true takes the exit path.
					if(jsonObject.optBoolean("delete_err")){
						if(jsonObject.optBoolean("is_parent")){
							// The listener is notified before the exit or logout begins.
							RequestApiHandler.fireErrorEvent(requestInfo.listener, volleyError);
							signOutIfParentDeleted();
						}else {
							RequestApiHandler.fireErrorEvent(requestInfo.listener, volleyError);
							logOutUser(false);
						}
						// The listener has been told already.
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				FileUtils.writeToFile(requestInfo.getUrl(), e.getMessage(),
						AppConstants.LOGS_FILE_NAME);
			}
			
		}
		// handle error here
		RequestApiHandler.fireErrorEvent(requestInfo.listener, volleyError);
	}

	private void signOutIfParentDeleted(){
		AppUtils.exitFromTheApp(mContext, null);
	}

	private void logOutUser(boolean isSubsErr){
		// LocalBroadcastManager.sendBroadcast returns true only if some registered receiver
		// matched the intent, so the login flags are cleared and HomeActivity is started only
		// while a checkForeground receiver is registered; with none, nothing changes.
		boolean isLoggedOut = LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("checkForeground"));
		if(isLoggedOut){
			AppPreferences.getPreferenceInstance(mContext).setIsChildLogin(false);
			AppPreferences.getPreferenceInstance(mContext).setIsParentLogin(false);
			Intent intent = new Intent(mContext, HomeActivity.class);
			intent.putExtra("isSubsError",isSubsErr);
			// NEW_TASK allows a non-Activity context to start the activity, and CLEAR_TASK removes
			// the existing activities so HomeActivity becomes the only one in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mContext.startActivity(intent);
		}
	}

	private void showSubscriptionError() {

		// Does nothing unless a child or a parent is logged in. A child login takes priority and
		// logs out with the subscription flag set, while a parent-only login sends the same
		// checkForeground action with isParentSubsError instead, except from SplashActivity.
		if(AppPreferences.getPreferenceInstance(mContext).getIsChildLogin() || AppPreferences.getPreferenceInstance(mContext).getIsParentLogin()){
			if(AppPreferences.getPreferenceInstance(mContext).getIsChildLogin()) {
				logOutUser(true);
			}else if(!(mContext instanceof SplashActivity)){
				Intent intent = new Intent("checkForeground");
				intent.putExtra("isParentSubsError",true);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		}else {
			return;
		}

	}


	private void showUpdateRequired() {

        // Suppresses the broadcast when OTP is verified and the child is set up but neither login
        // flag is set, unless the request URL contains LOGIN_URL; a null request or URL skips only
        // the URL test, so it is suppressed then too.
        if ((AppPreferences.getPreferenceInstance(mContext).getIsOTPVerified() && AppPreferences.getPreferenceInstance(mContext).getIsChildSetup()) && !AppPreferences.getPreferenceInstance(this.mContext).getIsChildLogin() && !AppPreferences.getPreferenceInstance(this.mContext).getIsParentLogin()) {
			if(requestInfo != null && requestInfo.getUrl() != null) {
                if (!requestInfo.getUrl().contains(NetworkConstants.LOGIN_URL)) return;
            }
        }

        if(requestInfo != null && requestInfo.getUrl() != null){
            // Offline sync requests never trigger the broadcast.
            if(requestInfo.getUrl().contains(NetworkConstants.OFFLINE_SYNC_URL)) return;
        }

        // A context that is one of these four screens never sends the broadcast.
        if (mContext instanceof SplashActivity || mContext instanceof AccessibilityActivity || mContext instanceof DeviceAdminIntroActivity || mContext instanceof YoutubePlayerActivity) {
            return;
        }

        // Defaults to parent. For example, a body of {"is_parent":"false"} gives false, while a
        // body without the key, or one that is not JSON, keeps true. Boolean.parseBoolean gives
        // true only for "true" in any letter case, so "1" gives false.
        boolean isParent = true;
        if(requestInfo != null && requestInfo.body != null) {
            try {
                String isParentString = new JSONObject(requestInfo.body).optString("is_parent");
                if(!TextUtils.isEmpty(isParentString)) {
                    isParent = Boolean.parseBoolean(isParentString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(AppConstants.ACTION_UPDATE_REQUIRED);
        // The flag travels under the extra key "0", so receivers of ACTION_UPDATE_REQUIRED must
        // read it by that key.
        intent.putExtra("0",isParent);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
