/*
 * Holds one app's row data like AppsList, but stores the availability flag as is_avaliable and the
 * name in a plain name field, and getState returns that availability flag. There are no setters,
 * so any change goes through the public fields.
 */
package com.app.mytime.network.dataModels;

import android.graphics.drawable.Drawable;

public class AvailableAppsList {

    /**
     * The true initializer is always overwritten by the single constructor, so it never survives
     * construction.
     */
    public boolean is_avaliable= true;
    public boolean is_installed_app;
    public String mPackageName;
    public String name;
    public Drawable mIcon;

    public AvailableAppsList(boolean is_avaliable, String name, String mPackageName, Drawable icon, boolean isInstalled) {
        this.is_avaliable = is_avaliable;
        this.is_installed_app = isInstalled;
        this.name= name;
        this.mPackageName= mPackageName;
        this.mIcon= icon;
    }
    public boolean getState() {
        return is_avaliable;
    }

    public boolean isInstalled() {
        return is_installed_app;
    }

    public String getAppName() {
        return name;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
