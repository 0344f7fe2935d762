package com.app.mytime.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.mytime.Database.AvailableAppHelper;
import com.app.mytime.Database.ChildDeviceUsageHelper;
import com.app.mytime.Database.DeviceAllowanceHelper;
import com.app.mytime.Database.ListenerClass;
import com.app.mytime.Database.TodayUsageHelper;
import com.app.mytime.Database.UserHelperClass;
import com.app.mytime.R;
import com.app.mytime.activities.RedirectActivity;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.FileUtils;
import com.app.mytime.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Accessibility service that watches foreground window changes to apply the lock rules and the
 * per-second child usage count, and speaks text that is long-clicked inside the
 * com.ourvalues.screentime package. Which check in checkForTimerStart runs first decides the
 * outcome, so the order of those checks matters.
 */
public class AppLockService extends AccessibilityService implements AppConstants, ListenerClass.onQueryCompleteListener {

    private static final String TAG = "AppLockService";

    private String mLastClassName = "", mLastPackageName = "";

    AccessibilityServiceInfo configInfo;

    private String
            INSTALLER_APP = "com.android.packageinstaller",
            INSTALLER_GOOGLE_APP = "com.google.android.packageinstaller",
            LAUNCHER_APP = "launcher",
            NOTIFICATION_PANEL = "android.widget.FrameLayout",
            LINEAR_LAYOUT_CLASS = "android.widget.LinearLayout",
            CAMERA_APP = "com.motorola.camera",
            GALLERY_APP = "com.motorola.MotGallery2",
            SAMSUNG_CAMERA_APP = "com.sec.android.app.camera",
            SAMSUNG_GALLERY_APP = "com.sec.android.gallery3d",
            SAMSUNG_PAY_APP = "com.samsung.android.spay",
            HUAWEI_KEYBOARD_CLASS = "com.baidu.input_huawei",
            HUAWEI_KEYBOARD_TYPE = "com.nuance.swype",
            GOOGLE_KEYBOARD_APP = "com.google.android.inputmethod",
            HUAWEI_KEYBOARD_THEME = "keyboard.theme",
            TAB_CAMERA_APP = "com.google.android.GoogleCamera";

    private TodayUsageHelper mChildTodayUsageHelper;
    private Handler mChildDeviceUsageHandler;
    private ChildDeviceUsageHelper mChildDeviceUsagehelper;
    JsonModels.DeviceUsageModel mDeviceUsageModel;
    private boolean mIsTimerStarted, mIsTimeRunning;
    private boolean mIsReduceLimit; //Keep track of child usage

    //This function work as a constructor method for service
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Tells the app's screens that the service is running.
        Intent intent = new Intent(ACTION_SERVICE_CONNECTED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        configInfo = getServiceInfo();
        // Only these three event types are delivered. Window-state changes drive blocking and
        // timing, and clicks and long clicks drive speech. Adding a type here means checking how
        // it flows through onAccessibilityEvent.
        configInfo.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_VIEW_LONG_CLICKED | AccessibilityEvent.TYPE_VIEW_CLICKED;
        configInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        setServiceInfo(configInfo);
        mTextToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    try {

                        if (mTextToSpeech.isLanguageAvailable(Locale.UK) >= TextToSpeech.LANG_AVAILABLE) {
                            mTextToSpeech.setLanguage(Locale.UK);
                        } else {
                            mTextToSpeech.setLanguage(Locale.getDefault());
                        }

                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }
        });
        // Both sets and the helpers must exist before getAllInstalledApps runs and before br is
        // registered, because both of them use these fields.
        mInstalledHashSet = new HashSet<>();
        mAppsHashSet = new HashSet<>();
        mChildDeviceUsageHandler = new Handler();
        mChildDeviceUsagehelper = new ChildDeviceUsageHelper(this);
        mChildTodayUsageHelper = new TodayUsageHelper(this);
        mDeviceUsageModel = new JsonModels.DeviceUsageModel();
        getAllInstalledApps(); //Get all installed applications
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CHILD_LOGIN);
        intentFilter.addAction(ACTION_CHILD_LOGOUT);
        intentFilter.addAction(ACTION_SAVE_DATA);
        intentFilter.addAction(ACTION_TIMINGS_CHANGED);
        intentFilter.addAction(ACTION_CAMERA_AVAILABILITY);
        intentFilter.addAction(ACTION_GALLERY_AVAILABILITY);
        // The same receiver is registered twice. App events come through LocalBroadcastManager,
        // and USER_PRESENT and SCREEN_OFF come from the system. onDestroy unregisters both.
        LocalBroadcastManager.getInstance(this).registerReceiver(br, intentFilter);
        IntentFilter intentFilterReceiver = new IntentFilter();
        intentFilterReceiver.addAction(Intent.ACTION_USER_PRESENT);
        intentFilterReceiver.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(br, intentFilterReceiver);
    }

    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ACTION_CHILD_LOGIN: {
                    // mInstalledHashSet starts as every package from checkInstalledApps. Removing
                    // the child's allowed list leaves only restricted packages in it, while
                    // mAppsHashSet keeps all of them.
                    mInstalledHashSet.removeAll(intent.getStringArrayListExtra(KEY_APPS_LIST));
                    break;
                }
                case ACTION_CHILD_LOGOUT: {
                    mIsTimerStarted = false;
                    mIsReduceLimit = false;
                    // Rebuilding the sets makes every installed package count as restricted again
                    // until the next allowed list arrives.
                    getAllInstalledApps();
                    stopChildUsageTimer();
                    break;
                }
                case ACTION_SAVE_DATA: {
                    saveRemainingData();
                    break;
                }
                case ACTION_TIMINGS_CHANGED: {
                    if (intent.hasExtra(KEY_IS_DATA_SYNC) && intent.getBooleanExtra(KEY_IS_DATA_SYNC, false) && AppPreferences.getPreferenceInstance(context).getIsChildLogin()) {
                        AvailableAppHelper availableAppHelper = new AvailableAppHelper(context);
                        availableAppHelper.setOnQueryCompleteListener(AppLockService.this);
                        availableAppHelper.getAllChildApps(AppPreferences.getPreferenceInstance(context).getChildId());
                    }
                    if (AppPreferences.getPreferenceInstance(context).getIsChildLogin()) {
                        DeviceAllowanceHelper deviceAllowanceHelper = new DeviceAllowanceHelper(AppLockService.this);
                        deviceAllowanceHelper.setOnQueryCompleteListener(AppLockService.this);
                        deviceAllowanceHelper.getCurrentDayAllowance(AppPreferences.getPreferenceInstance(context).getChildId());
                    }
                    break;
                }
                case ACTION_CAMERA_AVAILABILITY: {

                    boolean isAvailable;
                    // The camera counts as available when one of the known camera packages is
                    // installed and not restricted, or when the app lock is off.
                    if ((!mInstalledHashSet.contains(CAMERA_APP) && mAppsHashSet.contains(CAMERA_APP)) || (!mInstalledHashSet.contains(SAMSUNG_CAMERA_APP) && mAppsHashSet.contains(SAMSUNG_CAMERA_APP)) || (!mInstalledHashSet.contains(TAB_CAMERA_APP) && mAppsHashSet.contains(TAB_CAMERA_APP)) || !AppPreferences.getPreferenceInstance(context).getAppLockStatus()) {
                        isAvailable = true;
                    } else {
                        isAvailable = false;
                    }
                    Intent intentCamera = new Intent(ACTION_IS_CAMERA_AVAILABLE);
                    intentCamera.putExtra(KEY_AVAILABLE, isAvailable);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentCamera);
                    break;
                }
                case ACTION_GALLERY_AVAILABILITY: {
                    boolean isAvailable;
                    if ((!mInstalledHashSet.contains(GALLERY_APP) && mAppsHashSet.contains(GALLERY_APP)) || (!mInstalledHashSet.contains(SAMSUNG_GALLERY_APP) && mAppsHashSet.contains(SAMSUNG_GALLERY_APP)) || !AppPreferences.getPreferenceInstance(context).getAppLockStatus()) {
                        isAvailable = true;
                    } else {
                        isAvailable = false;
                    }
                    Intent intentGallery = new Intent(ACTION_IS_GALLERY_AVAILABLE);
                    intentGallery.putExtra(KEY_AVAILABLE, isAvailable);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentGallery);
                    break;
                }
                case Intent.ACTION_USER_PRESENT: {
                    // The timer restarts only if it was running before the screen went off.
                    // SCREEN_OFF stops the count but leaves mIsTimerStarted set. The id is the
                    // child id when a child is logged in, the Mau id when nobody is logged in, and
                    // otherwise the user id.
                    if (mIsTimerStarted) {
                        mIsTimerStarted = false;
                        String userId = AppPreferences.getPreferenceInstance(AppLockService.this).getUserId();
                        if (AppPreferences.getPreferenceInstance(AppLockService.this).getIsChildLogin()) {
                            userId = AppPreferences.getPreferenceInstance(AppLockService.this).getChildId();
                        } else if (!AppPreferences.getPreferenceInstance(AppLockService.this).getIsChildLogin() && !AppPreferences.getPreferenceInstance(AppLockService.this).getIsParentLogin()) {
                            userId = AppPreferences.getPreferenceInstance(AppLockService.this).getMauId();
                        }
                        startChildUsageTimer(userId, mIsReduceLimit);
                    }

                    // Five seconds after unlock, DataSyncService starts only when there is a
                    // network, a non-empty auth token and no sync already running.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean isOnline =  AppUtils.isConnectedToNetwork(AppLockService.this);
                            boolean isSignedIn = !TextUtils.isEmpty(AppPreferences.getPreferenceInstance(AppLockService.this).getAuthToken());
                            boolean isSyncIdle = !AppUtils.checkSyncIsRunning(AppLockService.this);
                            if(isOnline && isSignedIn && isSyncIdle){
                                Intent intent = new Intent(AppLockService.this, DataSyncService.class);
                                AppUtils.startSyncService(AppLockService.this, intent);
                            }
                        }
                    },5000);
                    break;
                }
                case Intent.ACTION_SCREEN_OFF: {
                    // Stopping here records the current session. mIsTimerStarted stays true so
                    // USER_PRESENT can resume counting.
                    stopChildUsageTimer();
                }
            }
        }
    };

    private TextToSpeech mTextToSpeech;
    private ArrayList<ResolveInfo> mInstalledApps;
    private HashSet<String> mInstalledHashSet, mAppsHashSet;


    private void getAllInstalledApps() {
        mInstalledHashSet.clear();
        mAppsHashSet.clear();
        mInstalledApps = AppUtils.checkInstalledApps(this);//Get all installed applications
        for (int i = 0; i < mInstalledApps.size(); i++) {
            mInstalledHashSet.add(mInstalledApps.get(i).activityInfo.packageName);
            mAppsHashSet.add(mInstalledApps.get(i).activityInfo.packageName);
        }
    }


    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        Log.d(TAG, "onAccessibilityEvent" + accessibilityEvent.toString());
        FileUtils.writeToFile("AS", "event data :: " + accessibilityEvent.toString(), LOGS_FILE_NAME);
        FileUtils.writeToFile("AS", "event type :" + accessibilityEvent.getEventType(), LOGS_FILE_NAME);


        //Blocking :: Start
        if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if (accessibilityEvent.getClassName() != null) {
                // Opening the notification shade is ignored, so the last package stays as it was
                // and the running timer is not touched.
                if (accessibilityEvent.getClassName().equals(NOTIFICATION_PANEL)) {
                    return;
                }
            }
            if (accessibilityEvent.getPackageName() != null) {
                // The last package and class are stored before the login and subscription checks,
                // so they stay current even when those checks return early.
                mLastPackageName = accessibilityEvent.getPackageName().toString();
            }
            if (accessibilityEvent.getClassName() != null) {
                mLastClassName = accessibilityEvent.getClassName().toString();
            }
            if (TextUtils.isEmpty(AppPreferences.getPreferenceInstance(this).getAuthToken())) {
                return;
            }
            if (!AppPreferences.getPreferenceInstance(AppLockService.this).getIsChildSetup()) {
                return;
            }
            if (!AppUtils.checkForSubscription(AppLockService.this)) {
                return;
            }
            // Every qualifying window change recomputes the lock status, closes the previous
            // session and opens one for the new foreground package.
            checkForTimerStart();
        }
        //Blocking :: End

        //Talkback :: Start
        if (accessibilityEvent.getPackageName() != null) {
            if ((accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) && accessibilityEvent.getPackageName().equals("com.ourvalues.screentime")) {
                if (accessibilityEvent.getContentDescription() != null) {
                    // Tapping the OK button cuts off any speech still playing.
                    if (accessibilityEvent.getContentDescription().equals(getString(R.string.ok))) {
                        if (mTextToSpeech != null) {
                            if (mTextToSpeech.isSpeaking()) {
                                mTextToSpeech.stop();
                            }
                        }
                    }
                }
            }
            if ((accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) && accessibilityEvent.getPackageName().equals("com.ourvalues.screentime")) {
                List<CharSequence> charSequences = accessibilityEvent.getText();
                if (charSequences != null && charSequences.size() > 0) {
                    String text = "";
                    if (accessibilityEvent.getClassName() != null && accessibilityEvent.getClassName().equals(LINEAR_LAYOUT_CLASS)) {
                        if (accessibilityEvent.getContentDescription() != null) {
                            if (accessibilityEvent.getContentDescription().equals(getString(R.string.simple_order))) {
                                text = getNormalText(charSequences);
                            } else {
                                text = getCombineText(charSequences);
                            }
                        } else {
                            text = getCombineText(charSequences);
                        }
                    } else {
                        // Dashes are read as "to", so "8-10" is spoken as "8to10".
                        text = charSequences.get(0).toString().replace("-", "to");
                    }
                    if (!TextUtils.isEmpty(text)) {
                        mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            }
        }
        //Talkback :: End
    }

    @Override
    public void onInterrupt() {
        FileUtils.writeToFile("AS", "On interrupt", LOGS_FILE_NAME);
    }

    private void checkForTimerStart() {
        updateAppLockStatus();
        // The previous session has to be stopped first. startChildUsageTimer replaces
        // mDeviceUsageModel and posts a new repeating runnable, so without this the old session
        // would never be saved and two ticks would run at once.
        stopChildUsageTimer();
        try {
            FileUtils.writeToFile("checkforTimer start :: last package name ", mLastPackageName + "  last clas name :: " + mLastClassName, LOGS_FILE_NAME);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //cannot uninstall app when user is either child or parent
        if (((!AppPreferences.getPreferenceInstance(AppLockService.this).getIsParentLogin() && !AppPreferences.getPreferenceInstance(AppLockService.this).getDeviceType()) || (AppPreferences.getPreferenceInstance(AppLockService.this).getIsChildLogin() && AppPreferences.getPreferenceInstance(AppLockService.this).getDeviceType())) && (mLastPackageName.equalsIgnoreCase(INSTALLER_APP) || mLastPackageName.equalsIgnoreCase(INSTALLER_GOOGLE_APP))) {
            startRedirectActivity(getString(R.string.uninstall_msg));
        }
        //setting redirect when user is child or parent
        else if (((!AppPreferences.getPreferenceInstance(AppLockService.this).getIsParentLogin() && !AppPreferences.getPreferenceInstance(AppLockService.this).getDeviceType()) || (AppPreferences.getPreferenceInstance(AppLockService.this).getIsChildLogin() && AppPreferences.getPreferenceInstance(AppLockService.this).getDeviceType())) && mLastPackageName.equalsIgnoreCase(SETTING_APP)) {
            startRedirectActivity(getString(R.string.setting_msg));
        }
        //Child logged in
        else if (AppPreferences.getPreferenceInstance(AppLockService.this).getIsChildLogin() && !AppPreferences.getPreferenceInstance(AppLockService.this).getIsChildMyTimeEnabled()) {
            startChildUsageTimer(AppPreferences.getPreferenceInstance(AppLockService.this).getChildId(), false);
        }
        //on screens other than my allowed app and *Launcher* and if the packet is not in exclude list
        else if (AppPreferences.getPreferenceInstance(AppLockService.this).getIsChildLogin() && (!mInstalledHashSet.contains(mLastPackageName)) && (!mLastClassName.contains(LAUNCHER_APP)) && isPackageNotExcluded()) {
            startChildUsageTimer(AppPreferences.getPreferenceInstance(AppLockService.this).getChildId(), false);
        }
        //Child logged in and device is unlocked
        else if (AppPreferences.getPreferenceInstance(AppLockService.this).getIsChildLogin() && !AppPreferences.getPreferenceInstance(AppLockService.this).getAppLockStatus() && (!mLastClassName.contains(LAUNCHER_APP)) && isPackageNotExcluded() && mInstalledHashSet.contains(mLastPackageName)) {
            // This is the only branch that deducts from the daily limit: a child is logged in, the
            // status is unlocked, and the package is restricted.
            startChildUsageTimer(AppPreferences.getPreferenceInstance(AppLockService.this).getChildId(), true);
        }
        //When no one is logged in but the state is not expired
        else if (!AppPreferences.getPreferenceInstance(AppLockService.this).getIsChildLogin() && !AppPreferences.getPreferenceInstance(AppLockService.this).getIsParentLogin() && !AppPreferences.getPreferenceInstance(AppLockService.this).getAppLockStatus() && (!mLastClassName.contains(LAUNCHER_APP)) && isPackageNotExcluded()) {
            startChildUsageTimer(AppPreferences.getPreferenceInstance(this).getMauId(), false);
        }
        //no one is logged in and lock state is expired but user opens the other app in that case check for running mode.
        else if (!AppPreferences.getPreferenceInstance(AppLockService.this).getIsChildLogin() && !AppPreferences.getPreferenceInstance(AppLockService.this).getIsParentLogin() && AppPreferences.getPreferenceInstance(AppLockService.this).getAppLockStatus() && (!mLastClassName.contains(LAUNCHER_APP)) && isPackageNotExcluded() && (!mInstalledHashSet.contains(mLastPackageName))) {
            startChildUsageTimer(AppPreferences.getPreferenceInstance(this).getMauId(), false);
        }
        //Device is locked: redirect with the lock message
        else if (AppPreferences.getPreferenceInstance(AppLockService.this).getAppLockStatus() && (!mLastClassName.contains(LAUNCHER_APP)) && isPackageNotExcluded() && mInstalledHashSet.contains(mLastPackageName)) {
            // The message shown is the one last stored by updateAppLockStatus.
            startRedirectActivity(AppPreferences.getPreferenceInstance(AppLockService.this).getAppLockStatusMsg());
        }
    }

    private boolean isPackageNotExcluded() {
        // This returns true when the package is not excluded. Keyboards, the pay app and the
        // com.ourvalues.screentime package match by substring and are never timed or blocked.
        return !mLastPackageName.contains(SAMSUNG_PAY_APP) && !mLastPackageName.contains(HUAWEI_KEYBOARD_CLASS) && !mLastPackageName.contains(HUAWEI_KEYBOARD_TYPE) && !mLastPackageName.contains(GOOGLE_KEYBOARD_APP) && !mLastPackageName.contains(HUAWEI_KEYBOARD_THEME) && !mLastPackageName.contains("com.ourvalues.screentime");
    }

    //Start redirect activity
    private void startRedirectActivity(String message) {
        Intent intent = new Intent(AppLockService.this, RedirectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", message);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The usage timer stops ticking and the speech engine from onServiceConnected is released.
        if (mChildDeviceUsageHandler != null)
            mChildDeviceUsageHandler.removeCallbacksAndMessages(null);
        if (mTextToSpeech != null)
            mTextToSpeech.shutdown();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
            unregisterReceiver(br);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     * App Unlock off hours condition :: Start
     * Condition 1: (1) Child login (2) out of allowance timing
     * Condition 2: (1) Parent login (2) on Child device type
     * Condition 3: (1) Parent logout (2) on Child device type
     * Condition 4: (1) Parent login (2) on Parent device type
     * Condition 5: (1) Parent logout (2) on Parent device type
     * Condition 6: (1) Parent logout (2) on Parent device type after child logout
     * Condition 7: (1) Child login (2) in allowance timing
     * Condition 8: (1)both parent/child logout or (2) Both parent/child login
    */

    private void updateAppLockStatus() {
        FileUtils.writeToFile("Update app lock status is child login :: ", AppPreferences.getPreferenceInstance(this).getIsChildLogin() + "", LOGS_FILE_NAME);
        FileUtils.writeToFile("Update app lock status is parent login :: ", AppPreferences.getPreferenceInstance(this).getIsParentLogin() + "", LOGS_FILE_NAME);
        FileUtils.writeToFile("Update app lock status is device type :: ", AppPreferences.getPreferenceInstance(this).getDeviceType() + "", LOGS_FILE_NAME);
        //Verify device type
        if (AppPreferences.getPreferenceInstance(this).getDeviceType()) {
            //when device type is child device and child logged in. then status is locked
            if (AppPreferences.getPreferenceInstance(this).getIsChildLogin()) {
                //Condition 1 and Condition 7
                AppPreferences.getPreferenceInstance(this).setAppLockStatus(true);
            }
            //when device type is child device and parent logged in. then status is unlocked
            else if (AppPreferences.getPreferenceInstance(this).getIsParentLogin()) {
                //Condition 2
                AppPreferences.getPreferenceInstance(this).setAppLockStatus(false);
            }
            //When device type is child device and both user logged out
            else {
                //Parent was the last to log out, then status is unlocked
                if (AppPreferences.getPreferenceInstance(this).getLastParentLogout()) {
                    //Condition 3 and Condition 6
                    AppPreferences.getPreferenceInstance(this).setAppLockStatus(false);
                }
                //Otherwise, status is locked
                else {
                    //Condition 8
                    AppPreferences.getPreferenceInstance(this).setAppLockStatus(true);
                }
            }
        } else if (!AppPreferences.getPreferenceInstance(this).getDeviceType()) {
            //When device type is parent mode
            if (AppPreferences.getPreferenceInstance(this).getIsParentLogin()) {
                //Parent logged in, then status is unlocked
                //Condition4
                AppPreferences.getPreferenceInstance(this).setAppLockStatus(false);
            } else if (AppPreferences.getPreferenceInstance(this).getIsChildLogin()) {
                //Parent logged out and
                //Condition 5
                AppPreferences.getPreferenceInstance(this).setAppLockStatus(true);
            }//User is both parent/user logged out
            else {
                AppPreferences.getPreferenceInstance(this).setAppLockStatus(true);
            }
        }
        FileUtils.writeToFile("Update app lock status value:: ", AppPreferences.getPreferenceInstance(this).getAppLockStatus() + "", LOGS_FILE_NAME);
        //When no user Is logged in OR both user is logged out
        if (!AppPreferences.getPreferenceInstance(this).getIsParentLogin() && !AppPreferences.getPreferenceInstance(this).getIsChildLogin()) {
            //Updated message
            AppPreferences.getPreferenceInstance(this).setAppLockStatusMsg(getString(R.string.no_one_logged_in_unauthorized_msg));
        }

        //For all cases, we need to set the status according to child mode :: Start
        //When Child device status is locked
        //Condition 1
        if (AppPreferences.getPreferenceInstance(this).getAppLockStatus() && !TextUtils.isEmpty(AppPreferences.getPreferenceInstance(this).getChildStartAllowanceTime()) && !TextUtils.isEmpty(AppPreferences.getPreferenceInstance(this).getChildEndAllowanceTime())) {
            AppPreferences.getPreferenceInstance(this).setAppLockStatusMsg(getString(R.string.unauthorized));

            //Fetch Child name
            UserHelperClass userHelperClass = new UserHelperClass(this);
            String userName = userHelperClass.getUserName(AppPreferences.getPreferenceInstance(this).getChildId());

            //Fetch maximum usage limit. If current and maximum are different.
            //Then, Select minimum among them otherwise select any. Here, i select current usage limit
            long updateTodayLimit;
            // The effective limit is the smaller of the daily and max limits. For example, a daily
            // limit of 120 and a max of 90 gives 90.
            if (AppPreferences.getPreferenceInstance(this).getChildCurrentDailyLimit() > AppPreferences.getPreferenceInstance(this).getChildCurrentMaxLimit()) {
                updateTodayLimit = AppPreferences.getPreferenceInstance(this).getChildCurrentMaxLimit();
            } else {
                updateTodayLimit = AppPreferences.getPreferenceInstance(this).getChildCurrentDailyLimit();
            }

            //Fetch start allowance time
            String prefChildStartAllowanceTime = AppPreferences.getPreferenceInstance(this).getChildStartAllowanceTime();

            // The stored value must contain a "T", or index 1 is out of range. Only the time part
            // is kept, and it is joined to today's date so the window compares clock time.
            String[] prefStartArray = prefChildStartAllowanceTime.split("T");
            //Replace date part with current date, to validate the timings
            prefStartArray[0] = TimeUtils.getTodayDate();
            prefChildStartAllowanceTime = prefStartArray[0] + "T" + prefStartArray[1];

            //Fetch end allowance time
            String prefChildEndAllowanceTime = AppPreferences.getPreferenceInstance(this).getChildEndAllowanceTime();
            String[] prefEndArray = prefChildEndAllowanceTime.split("T");
            //Replace date part with current date, to validate the timings
            prefEndArray[0] = TimeUtils.getTodayDate();
            prefChildEndAllowanceTime = prefEndArray[0] + "T" + prefEndArray[1];

            //For valid time window :: If device status is locked and current allowance is remaining means, status should become unlocked
            if ((System.currentTimeMillis() >= TimeUtils.getMilliseconds(TimeUtils.getDateTime(prefChildStartAllowanceTime))) && (System.currentTimeMillis() <= TimeUtils.getMilliseconds(TimeUtils.getDateTime(prefChildEndAllowanceTime))) && ((updateTodayLimit - (AppPreferences.getPreferenceInstance(this).getLocalChildUsage()+AppPreferences.getPreferenceInstance(this).getServerSentUsage())) > 0)) {
                AppPreferences.getPreferenceInstance(this).setAppLockStatus(false);
            }

            FileUtils.writeToFile("Update app lock status : updateTodayLimit:: ", updateTodayLimit + " : local usage : " + AppPreferences.getPreferenceInstance(this).getLocalChildUsage() + " : server sent usage : " + AppPreferences.getPreferenceInstance(this).getServerSentUsage(), LOGS_FILE_NAME);
            //For time up condition
            if (((updateTodayLimit - (AppPreferences.getPreferenceInstance(this).getLocalChildUsage() + AppPreferences.getPreferenceInstance(this).getServerSentUsage())) <= 0)) {
                //Modify message
                AppPreferences.getPreferenceInstance(this).setAppLockStatusMsg(String.format(getString(R.string.time_finish_unauthorized_msg),userName));
            }
            //For outside allowance timing condition
            //For all other timings except window condition
            if ((System.currentTimeMillis() <= TimeUtils.getMilliseconds(TimeUtils.getDateTime(prefChildStartAllowanceTime))) || System.currentTimeMillis() >= TimeUtils.getMilliseconds(TimeUtils.getDateTime(prefChildEndAllowanceTime))) {
                //Update message with user name and allowance window
                AppPreferences.getPreferenceInstance(this).setAppLockStatusMsg(String.format(getString(R.string.outside_window_unauthorized_msg),userName, TimeUtils.parseDateTime(prefChildStartAllowanceTime), TimeUtils.parseDateTime(prefChildEndAllowanceTime)));
            }
            // A restricted child stays locked even inside a valid window that still has allowance
            // left.
            if(AppPreferences.getPreferenceInstance(this).getIsChildLogin() && AppPreferences.getPreferenceInstance(this).getIsChildRestricted()){
                AppPreferences.getPreferenceInstance(this).setAppLockStatusMsg(String.format(getString(R.string.restrict_unauthorized_msg),userName));
                AppPreferences.getPreferenceInstance(this).setAppLockStatus(true);
            }

            FileUtils.writeToFile("Update app lock status msg:: ", "" + AppPreferences.getPreferenceInstance(this).getAppLockStatusMsg(), LOGS_FILE_NAME);
        }
    }

    //On app open call start Timer
    private void startChildUsageTimer(final String userId, final boolean isReduceDailyLimit) {
        // mIsTimeRunning tells onQueryComplete whether an allowance refresh should re-run
        // checkForTimerStart.
        mIsTimeRunning = true;
        mIsTimerStarted = true;
        mIsReduceLimit = isReduceDailyLimit;
        //Initialize Start time
        mDeviceUsageModel = new JsonModels.DeviceUsageModel();
        mDeviceUsageModel.startDate = TimeUtils.getDateFromMillis(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
        mDeviceUsageModel.appName = mLastPackageName;
        mDeviceUsageModel.userId = userId;

        FileUtils.writeToFile(" start child usage time user id :: " + userId, "Child timer start with deduction is reduce limit :: " + isReduceDailyLimit, LOGS_FILE_NAME);
        // The runnable posts itself again every 1000 ms until it is removed or the limit is
        // reached. When the limit is reached it returns without posting again.
        mChildDeviceUsageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReduceDailyLimit) {
                    long updateTodayLimit;
                    if (AppPreferences.getPreferenceInstance(AppLockService.this).getChildCurrentDailyLimit() > AppPreferences.getPreferenceInstance(AppLockService.this).getChildCurrentMaxLimit()) {
                        updateTodayLimit = AppPreferences.getPreferenceInstance(AppLockService.this).getChildCurrentMaxLimit();
                    } else {
                        updateTodayLimit = AppPreferences.getPreferenceInstance(AppLockService.this).getChildCurrentDailyLimit();
                    }

                    FileUtils.writeToFile("startChildUsageTimer: updateTodayLimit:: ",updateTodayLimit + " : local usage : "+AppPreferences.getPreferenceInstance(AppLockService.this).getLocalChildUsage()+" : server sent usage : "+AppPreferences.getPreferenceInstance(AppLockService.this).getServerSentUsage(), LOGS_FILE_NAME);
                    // Reaching zero or less stops the session and shows the time-finished screen.
                    // Nothing is added past the limit.
                    if ((updateTodayLimit - (AppPreferences.getPreferenceInstance(AppLockService.this).getLocalChildUsage()+AppPreferences.getPreferenceInstance(AppLockService.this).getServerSentUsage())) <= 0) {
                        stopChildUsageTimer();
                        //Fetch Child name
                        UserHelperClass userHelperClass = new UserHelperClass(AppLockService.this);
                        String userName = userHelperClass.getUserName(AppPreferences.getPreferenceInstance(AppLockService.this).getChildId());
                        startRedirectActivity(String.format(AppLockService.this.getString(R.string.time_finish_unauthorized_msg), userName));
                        return;
                    } else {
                        System.out.println("local usage is :: " + AppPreferences.getPreferenceInstance(AppLockService.this).getLocalChildUsage());
                        AppPreferences.getPreferenceInstance(AppLockService.this).setLocalChildUsage(AppPreferences.getPreferenceInstance(AppLockService.this).getLocalChildUsage() + 1);
                        FileUtils.writeToFile("Counter:: ", "Child timer count down local usage :: " + AppPreferences.getPreferenceInstance(AppLockService.this).getLocalChildUsage(), LOGS_FILE_NAME);
                    }
                }
                mChildDeviceUsageHandler.postDelayed(this, 1000);
            }
        });
    }

    //On leaving application call stopTimer
    private void stopChildUsageTimer() {
        // Removes every pending tick, so a stop followed by a start never leaves two counters
        // running.
        mChildDeviceUsageHandler.removeCallbacksAndMessages(null);
        mIsTimeRunning = false;

        // A fresh model has empty fields, so calling this twice or before any start does nothing.
        if (!TextUtils.isEmpty(mDeviceUsageModel.appName) && !TextUtils.isEmpty(mDeviceUsageModel.startDate) && !TextUtils.isEmpty(mDeviceUsageModel.userId)) {

            mDeviceUsageModel.endDate = TimeUtils.getDateFromMillis(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
            // Sessions in the app's own package are not stored, but the usage counter below is
            // still saved.
            if (!mDeviceUsageModel.appName.equalsIgnoreCase("com.ourvalues.screentime")) {
                mChildDeviceUsagehelper.insertDeviceUsage(mDeviceUsageModel);
            }

            if (!TextUtils.isEmpty(AppPreferences.getPreferenceInstance(this).getChildId())) {
                mChildTodayUsageHelper.updateChildUsage(AppPreferences.getPreferenceInstance(AppLockService.this).getChildId(), Long.toString(AppPreferences.getPreferenceInstance(AppLockService.this).getLocalChildUsage()));
                FileUtils.writeToFile("Counter:: ", "Child timer stop and update usage :: " + AppPreferences.getPreferenceInstance(AppLockService.this).getLocalChildUsage(), LOGS_FILE_NAME);
            }

            // The model is reset so a later stop does not insert the same session again.
            mDeviceUsageModel = new JsonModels.DeviceUsageModel();
        }
    }

    /**
     * Writes the in-memory usage count to the store when a "saveData" broadcast asks for it.
     */
    private void saveRemainingData() {

        if (!TextUtils.isEmpty(AppPreferences.getPreferenceInstance(this).getChildId())) {
            if (mChildTodayUsageHelper != null) {
                mChildTodayUsageHelper.updateChildUsage(AppPreferences.getPreferenceInstance(AppLockService.this).getChildId(), Long.toString(AppPreferences.getPreferenceInstance(AppLockService.this).getLocalChildUsage()));
            }
        }
    }

    @Override
    public void onQueryComplete(String type, Object result) {
        switch (type) {
            case GET_ALLOWANCE: {
                JsonModels.DailyTimeLogModel timeLogModel = (JsonModels.DailyTimeLogModel) result;
                if (timeLogModel == null) {
                    return;
                }
                AppPreferences.getPreferenceInstance(this).setChildStartAllowanceTime(timeLogModel.start_time);
                AppPreferences.getPreferenceInstance(this).setChildEndAllowanceTime(timeLogModel.end_time);
                // Long.parseLong throws if the allowance is missing or not numeric.
                AppPreferences.getPreferenceInstance(this).setChildCurrentDailyLimit(Long.parseLong(timeLogModel.daily_allowance));
                AppPreferences.getPreferenceInstance(this).setChildCurrentMaxLimit(Long.parseLong(timeLogModel.max_daily_allowance));
                // New allowance values are applied right away only while a session is being timed.
                if (mIsTimeRunning) {
                    checkForTimerStart();
                }
                break;
            }
            case GET_APP: {
                getAllInstalledApps();
                // The same restricted-set rule as ChildLoggedIn applies: all installed packages
                // minus the child's allowed apps.
                mInstalledHashSet.removeAll(AppUtils.getPackageStringFromList((ArrayList) result));
                break;
            }
        }
    }

    private String getNormalText(List<CharSequence> list) {
        String text = "";
        for (int i = 0; i < list.size(); i++) {
            text += String.valueOf(list.get(i));
        }
        return text;
    }

    private String getCombineText(List<CharSequence> list) {
        // The list must hold the hour, the minute and a label, in that order. Fewer than three
        // items gives empty text, so nothing is spoken. A non-numeric hour or minute makes
        // parseInt throw.
        if (list.size() < 3) {
            return "";
        }
        String minuteText = getString(R.string.minutes);
        String hourText = getString(R.string.hours);
        int hour = Integer.parseInt(list.get(0).toString());
        int minute = Integer.parseInt(list.get(1).toString());
        // Values below 2 take the singular form. For example, 1 and 5 give "1" plus the singular
        // hour text and "5" plus the plural minutes text.
        hourText = hour < 2 ? getString(R.string.hour) : hourText;
        minuteText = minute < 2 ? getString(R.string.minute) : minuteText;
        return list.get(2).toString() + "\n" + hour + hourText + minute + minuteText;
    }
}
