/*
 * Tracks whether the app has come back from the background and, on such a return, asks the server
 * about the app version, holding one update dialog for the result. The lifecycle hooks are meant
 * to be called from an activity's pause, stop and resume. A pause followed by a stop marks the app
 * as backgrounded, and the next resume outside the splash screen starts the version request. All
 * state is static, so every instance shares the last-state flag, the background flag and the
 * dialog. showAppUpdateDialog picks a message from stored login flags and wires the dialog's
 * buttons, and openPlayStore opens the app's store page.
 */
package com.app.mytime.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.TextView;

import com.app.mytime.R;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.Empty;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.android.volley.VolleyError;

//class that helps to find whether app in background or foreground and where was it paused or resumed
public class ApplicationStateChecker {

    private static final String resumeString = "resumed";
    private static final String pauseString = "paused";
    /**
     * Null until the first viewPaused call; after that it holds either resumeString or
     * pauseString.
     */
    private static String viewlastState;
    /**
     * Starts true, so the first resume of a non-splash activity after the class loads also
     * triggers a version check.
     */
    private static boolean frombackground = true;
    /**
     * Static, so each new instance replaces the dialog for all instances, and the dialog is bound
     * to the activity passed to the latest constructor.
     */
    private static Dialog mUpdateAppDialog;

    public ApplicationStateChecker(Activity activity) {

        // Built here but not shown. Cancel and outside-touch are both disabled, so the user can
        // leave only through the dialog's own buttons.
        mUpdateAppDialog = new Dialog(activity, R.style.CustomDialogTheme);
        mUpdateAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mUpdateAppDialog.setContentView(R.layout.update_app_dialog);
        mUpdateAppDialog.setCanceledOnTouchOutside(false);
        mUpdateAppDialog.setCancelable(false);
    }

    public void viewPaused(Activity activity) {
        viewlastState = pauseString;
    }

    public void viewStopped(Activity activity) {
       try {
           // If stop comes before any pause, viewlastState is still null and this line throws; the
           // catch only logs it and the background flag stays unchanged. A pause followed by a
           // stop means the app left the screen, so any open dialog is closed and the next resume
           // counts as a return from background.
           if (viewlastState.equals(pauseString)) {
               mUpdateAppDialog.dismiss();
               frombackground = true;
           }
       }
       catch (Exception e){
           e.printStackTrace();
       }
    }

    public void viewResumed(Activity activity) {
        //no version check when coming back to the splash screen
        if (frombackground && !(activity.getClass().getName().contains("SplashActivity"))) {
            checkAppVersion(activity, true);
        }
        // Cleared on every resume, the splash screen included, so the check runs only once per
        // return.
        frombackground = false;
        // Between two activities the order is A pause, B resume, A stop. B's resume sets the state
        // back to resumed before A's stop runs, so A's stop does not mark the app as backgrounded.
        viewlastState = resumeString;
    }

    private void checkAppVersion(Activity activity, boolean isLaunch) {
        String versionName = AppUtils.getVersionName(activity);
        // Each callback only calls the ApiRequestListener implementation. This method does nothing
        // with the response itself and does not show the dialog.
        RequestApi.getInstance().checkCurrentVersionRequest(versionName, activity, new ApiRequestListener<Empty>() {
            @Override
            public void onRequestStarted() throws Exception {
                super.onRequestStarted();
            }

            @Override
            public void onRequestCompleted(Empty response) throws Exception {
                super.onRequestCompleted(response);
            }

            @Override
            public void onRequestError(VolleyError error) throws Exception {
                super.onRequestError(error);
            }
        });
    }

    public void showAppUpdateDialog(final Activity activity, boolean isLaunch) {

        // Dismissed before being refilled, so a call while the dialog is already showing replaces
        // its content and shows it again below.
        mUpdateAppDialog.dismiss();

        final TextView messageView=mUpdateAppDialog.findViewById(R.id.txt_update_msg);

        // The first matching branch wins, so a stored parent login always gives the parent message
        // whatever the other flags are. With parent login false, device type true, last parent
        // logout false and child login false, the result is the child-logout message. With device
        // type true, last parent logout true and child login false, no branch matches and the
        // no-one-logged-in message is shown.
        if (AppPreferences.getPreferenceInstance(activity).getIsParentLogin()){
            messageView.setText(activity.getResources().getString(R.string.update_app_parent_login));
        }
        else if (AppPreferences.getPreferenceInstance(activity).getDeviceType() && !AppPreferences.getPreferenceInstance(activity).getLastParentLogout() && !AppPreferences.getPreferenceInstance(activity).getIsChildLogin()){
            messageView.setText(activity.getResources().getString(R.string.update_app_child_logout));
        }
        else if (!AppPreferences.getPreferenceInstance(activity).getDeviceType() && AppPreferences.getPreferenceInstance(activity).getLastParentLogout() && AppPreferences.getPreferenceInstance(activity).getIsChildLogin()){
            messageView.setText(activity.getResources().getString(R.string.update_app_child_login));
        }
        else if (!AppPreferences.getPreferenceInstance(activity).getDeviceType() && !AppPreferences.getPreferenceInstance(activity).getLastParentLogout() && !AppPreferences.getPreferenceInstance(activity).getIsChildLogin()){
            messageView.setText(activity.getResources().getString(R.string.update_app_child_login));
        }
        else if (AppPreferences.getPreferenceInstance(activity).getDeviceType() && AppPreferences.getPreferenceInstance(activity).getIsChildLogin()){
            messageView.setText(activity.getResources().getString(R.string.update_app_child_login));
        }
        else {
            messageView.setText(activity.getResources().getString(R.string.update_app_parent_no_one_login));
        }

        TextView noButton=mUpdateAppDialog.findViewById(R.id.no_btn);
        // Listeners are set again on every call, replacing those from the previous call, so they
        // refer to the activity passed this time.
        noButton.setOnClickListener(v -> mUpdateAppDialog.dismiss());

        TextView yesButton=mUpdateAppDialog.findViewById(R.id.yes_btn);
        yesButton.setOnClickListener(v -> {
            // The action is chosen by comparing the shown text with each string resource. Only the
            // parent-login message opens the store; every other message just closes the dialog.
            if (messageView.getText().toString().equals(activity.getResources().getString(R.string.update_app_parent_login))){
                mUpdateAppDialog.dismiss();
                openPlayStore(activity,activity.getPackageName());
            }
            else if (messageView.getText().toString().equals(activity.getResources().getString(R.string.update_app_child_logout))){
                mUpdateAppDialog.dismiss();
            }
            else if (messageView.getText().toString().equals(activity.getResources().getString(R.string.update_app_child_login))){
                mUpdateAppDialog.dismiss();
            }
            else if (messageView.getText().toString().equals(activity.getResources().getString(R.string.update_app_parent_no_one_login))){
                mUpdateAppDialog.dismiss();
            }
        });


        try {
            if (mUpdateAppDialog != null) {
                mUpdateAppDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the store app's market URI first and, if no activity handles it, opens the same page
     * as a web URL. A failure of that second start is not caught and reaches the caller.
     */
    public static void openPlayStore(Context context, String appPackageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
