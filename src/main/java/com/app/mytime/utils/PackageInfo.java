/*
 * Collects, off the main thread, the label, package name and icon of installed apps that can be
 * launched, then hands them to a PackageInfoList callback. onPreExecute calls OnStart on the UI
 * thread, doInBackground fills the lists, and onPostExecute passes them to OnInfoCollected on the
 * UI thread. Both callbacks are skipped when the callback is null.
 */
package com.app.mytime.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class PackageInfo extends AsyncTask<Void, Void, Void> {

    /**
     * Written fully qualified because this class's own name hides android.content.pm.PackageInfo.
     */
    private List<android.content.pm.PackageInfo> mInstalledPackages;
    private PackageManager mPackageManager;
    private PackageInfoList mPackageInfoList;
    /**
     * Passed to the callback as the same list objects, so the receiver holds them directly after
     * onPostExecute.
     */
    private ArrayList<String> mApplicationPackageNames;
    private ArrayList<String> mApplicationNames;
    private ArrayList<Drawable> mIconsList;

    public PackageInfo(Context context, PackageInfoList packageInfoList) {

        mPackageInfoList=packageInfoList;
        mPackageManager = context.getPackageManager();

        mApplicationPackageNames = new ArrayList<>();
        mApplicationNames = new ArrayList<>();
        mIconsList=new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mPackageInfoList!=null)
        mPackageInfoList.OnStart();
    }

    @Override
    protected Void doInBackground(Void... args) {

        // GET_META_DATA also loads each package's meta-data, which the loop does not read; only
        // package names and applicationInfo are used.
        mInstalledPackages = mPackageManager.getInstalledPackages(PackageManager.GET_META_DATA);

        for (int i=0;i<mInstalledPackages.size();i++) {
            try {
                // A package removed between the listing and this lookup throws
                // NameNotFoundException. It is logged and skipped, and the loop continues with the
                // remaining packages.
                ApplicationInfo info = mPackageManager.getApplicationInfo(mInstalledPackages.get(i).packageName, 0);
                // Only packages with a launcher intent that are not updated system apps are kept.
                // The three lists are filled together, so the same index refers to the same app in
                // each.
                if (mPackageManager.getLaunchIntentForPackage(info.packageName) != null && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                    mApplicationPackageNames.add(mInstalledPackages.get(i).packageName);
                    mIconsList.add(mPackageManager.getApplicationIcon(mInstalledPackages.get(i).packageName));
                    mApplicationNames.add(mInstalledPackages.get(i).applicationInfo.loadLabel(mPackageManager).toString());
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (mPackageInfoList!=null)
        mPackageInfoList.OnInfoCollected(mApplicationNames,mApplicationPackageNames,mIconsList);
    }

    public interface PackageInfoList{

        void OnStart();
        void OnInfoCollected(ArrayList<String> names,ArrayList<String> packageNames,ArrayList<Drawable> icons);
    }
}
