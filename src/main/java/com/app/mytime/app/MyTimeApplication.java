/*
 * Sets up process-wide services when the app process starts, and gives static access to the
 * application object and to fonts loaded from assets. onCreate stores the instance first. It then
 * configures the shared image loader, passes this context to RequestApi, turns off HTTP keep-alive
 * and starts attribution tracking. It schedules the reminder and Sunday alarms until a stored flag
 * says they are set, and starts Intercom only when the live-environment flag is true. The static
 * fields hold the instance and four lazily built Typeface objects, and every static getter depends
 * on onCreate having already run.
 */
package com.app.mytime.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.app.mytime.R;
import com.app.mytime.data.AppConstants;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.receivers.ReminderReceiver;
import com.app.mytime.receivers.SundayAlarmReceiver;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.intercom.android.sdk.Intercom;

import java.util.Map;

public class MyTimeApplication extends MultiDexApplication {

    /**
     * Set in onCreate and never cleared, so it is null before onCreate runs; the font getters
     * dereference it through getApp.
     */
    private static MyTimeApplication myTimeApplication;

    /**
     * Font caches, each null until its getter first runs, then reused for the life of the process.
     */
    private static Typeface mRobotoRegular;
    private static Typeface mRobotoMedium;
    private static Typeface mRobotoLight;
    private static Typeface mQuickSand;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any other setup so that code reached from the calls below can already use
        // getApp.
        myTimeApplication = this;
        initImageLoader();
        RequestApi.initialize(this);
        // Asks the java.net HTTP stack not to reuse connections, so clients that honour this
        // system property open a fresh connection for each request.
        System.setProperty("http.keepAlive", "false");
        initAppFlyerSDK();
        // The weekly reminder and Sunday alarms are set once here; BootReceiver and the receivers
        // themselves set them again.
        if (!AppPreferences.getPreferenceInstance(this).getIsSundayAlarmEnable()) {
            ReminderReceiver.setReminder(this, ReminderReceiver.class);
            new SundayAlarmReceiver().setSundayTimer(this);
            AppPreferences.getPreferenceInstance(this).setSundayAlarmEnable(true);
        }
        //Intercom SDK enabled for live env only
        if (getResources().getBoolean(R.bool.is_live_environment)){

            // Initialize the Intercom SDK
            Intercom.initialize(this, AppConstants.INTERCOM_API_KEY, AppConstants.INTERCOM_APP_ID);
        }
    }

    /**
     * Registers a listener that only writes attribution results to the debug log under the tag
     * "LOG_TAG". init runs before startTracking so the key and listener are in place when tracking
     * begins.
     */
    private void initAppFlyerSDK() {
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        // The key comes from a string resource rather than from AppConstants.
        AppsFlyerLib.getInstance().init(getString(R.string.appflyer_api_key), conversionListener, this);
        AppsFlyerLib.getInstance().startTracking(this);
    }


    /**
     * Builds default display options and a cache configuration, then installs them into the
     * ImageLoader singleton, so it must run before any image is displayed through ImageLoader.
     */
    private void initImageLoader() {
        // Null or empty URIs show the profile placeholder. RGB_565 stores 2 bytes per pixel
        // instead of the 4 used by ARGB_8888, and IN_SAMPLE_INT decodes at an integer subsampling
        // factor.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.profile_placeholder).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        ActivityManager am = ((ActivityManager) getSystemService(
                Activity.ACTIVITY_SERVICE));
        // Use 1/8th of the available memory for this memory cache.
        int memoryCacheSize = 1024 * 1024 * am.getMemoryClass() / 8;

        // Worker threads run at low priority. The disk cache is bounded by both 10 MB and 50
        // files, with file names made from URI hash codes. Only one decoded size per image is kept
        // in memory, and LIFO starts the most recently requested load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).threadPriority(Thread.MIN_PRIORITY + 2)
                .memoryCacheSize(memoryCacheSize)
                .diskCacheSize(10 * 1024 * 1024) // 10 MB
                .diskCacheFileCount(50)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(defaultOptions)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns the instance stored by onCreate, or null if onCreate has not run yet.
     */
    public static MyTimeApplication getApp() {
        return myTimeApplication;
    }

    /**
     * Built from the asset on the first call and cached in the static field, so later calls return
     * the same object.
     */
    public static Typeface getRobotoRegularFont() {
        if (mRobotoRegular == null) {
            mRobotoRegular = Typeface.createFromAsset(getApp().getAssets(),
                    "roboto_regular.ttf");
        }
        return mRobotoRegular;
    }

    /**
     * Same lazy, cached pattern as getRobotoRegularFont, for the medium-weight asset.
     */
    public static Typeface getRobotoMediumFont() {
        if (mRobotoMedium == null) {
            mRobotoMedium = Typeface.createFromAsset(getApp().getAssets(),
                    "roboto_medium.ttf");
        }
        return mRobotoMedium;
    }

    /**
     * Same lazy, cached pattern, for the light-weight asset.
     */
    public static Typeface getRobotoLightFont() {
        if (mRobotoLight == null) {
            mRobotoLight = Typeface.createFromAsset(getApp().getAssets(),
                    "roboto_light.ttf");
        }
        return mRobotoLight;
    }

    /**
     * Same lazy, cached pattern, for the QuickSand asset.
     */
    public static Typeface getQuickSandRegularFont() {
        if (mQuickSand == null) {
            mQuickSand = Typeface.createFromAsset(getApp().getAssets(),
                    "quicksand_regular.ttf");
        }
        return mQuickSand;
    }

}
