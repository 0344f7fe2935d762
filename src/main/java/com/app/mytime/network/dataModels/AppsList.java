/*
 * Holds one app's row data: a toggle state, display name, package name, icon and whether the app
 * is installed. After construction only the state has a setter, though every field is public and
 * can also be written directly.
 */
package com.app.mytime.network.dataModels;

import android.graphics.drawable.Drawable;

public class AppsList {

    public boolean mState;
    public String mAppName;
    public String mPackageName;
    public boolean is_installed_app;
    public Drawable mIcon;


    public AppsList(boolean pState, String pAppName, String pPkgName, Drawable pIcon, boolean is_installed_app) {

        this.mState = pState;
        this.mAppName = pAppName;
        this.mPackageName = pPkgName;
        this.mIcon = pIcon;
        this.is_installed_app = is_installed_app;
    }

    public boolean getState() {
        return mState;
    }

    /**
     * The only setter; it changes just the toggle state.
     */
    public void setState(boolean pState) {
        this.mState = pState;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public boolean isInstalled() {
        return is_installed_app;
    }
}
