/*
 * Lets a parent pick which of the device's installed apps stay always available for a child and
 * sends the picks to the server. The child record arrives as a sticky EventBus event, which starts
 * a PackageInfo scan whose OnInfoCollected callback fills the device list. On the first scan,
 * getAvailableApps fetches the server's list and getBlockedAndUnblockedApps moves matching entries
 * into the available list. On later resumes, separateOnResume does the same split from memory.
 * Adapter callbacks move rows between the two lists, set mStateChanged and queue change records,
 * which Done or the back-press confirmation sends.
 */
package com.app.mytime.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.Database.AvailableAppHelper;
import com.app.mytime.R;
import com.app.mytime.adapters.AppAvailableAdapter;
import com.app.mytime.adapters.AppChooseAdapter;
import com.app.mytime.data.AppConstants;
import com.app.mytime.network.api.RequestApi;
import com.app.mytime.network.dataModels.AppsList;
import com.app.mytime.network.dataModels.AvailableAppsList;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.network.listeners.ApiRequestListener;
import com.app.mytime.utils.PackageInfo;
import com.android.volley.VolleyError;
import com.app.mytime.widgets.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppChooseActivity extends BaseActivity implements PackageInfo.PackageInfoList, AppChooseAdapter.OnAppSelected, AppAvailableAdapter.OnAppRemoved {
    private RecyclerView mRecyclerAlwaysAvailable, mRecyclerChooseApp;
    /**
     * Item id of the Done action added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private final int MENU_ID_DONE = 100;
    private AppChooseAdapter mChooseAppAdapter;
    private AppAvailableAdapter mAlwaysAvailableAdapter;
    private TextView mNoDeviceApps, mNoAvailableApps;
    private JsonModels.childModel mChildData;
    private ArrayList<AppsList> mAppsLists;
    private ArrayList<AvailableAppsList> mAppAvailableList;
    /**
     * mStateChanged is true once a row has been moved and no save has been made or declined;
     * mActivityOnPause tells OnInfoCollected whether a scan comes from onResume rather than first
     * load.
     */
    private boolean mStateChanged, mActivityOnPause;
    /**
     * Change records built by makeAvailableApp and onAppRemoved; while mStateChanged is set, these
     * are sent instead of the full available list.
     */
    private ArrayList<AvailableAppsList> mAppListTosendToserver;
    /**
     * Child records built from server responses and handed whole to
     * AvailableAppHelper.insertAllAppStatus.
     */
    private ArrayList<JsonModels.childModel> mChildList;
    /**
     * Server's app list from the last successful getAvailableApps call; getBlockedAndUnblockedApps
     * reads it.
     */
    private ArrayList<JsonModels.AppAvailableModel> mOnlyAvailableApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before registering, because EventBus hands over a stored sticky
        // event during register, and setUpViews then looks up views.
        setContentView(R.layout.activity_app_choose);
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onChildDataReceive(JsonModels.childModel data) {
        mChildData = data;
        // Removing the sticky event and unregistering means the child record is taken once and is
        // not handed on again.
        EventBus.getDefault().removeStickyEvent(JsonModels.childModel.class);
        EventBus.getDefault().unregister(this);
        // With no child record, the views are still built but no scan starts and the toolbar title
        // is not set.
        if (mChildData != null)
            new PackageInfo(this, this).execute();
        setUpViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityOnPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device list is rebuilt from a fresh scan after the app returns to the front; the
        // available list is kept and reconciled in separateOnResume.
        if (mActivityOnPause) {
            if (mAppsLists != null)
                mAppsLists.clear();
            new PackageInfo(this, this).execute();
        }
    }

    private void setUpViews() {

        if (mChildData != null)
            setUpToolBar(getString(R.string.app_choose), true);
        mChildList = new ArrayList<>();
        mAppListTosendToserver = new ArrayList<>();
        mAppsLists = new ArrayList<>();
        mAppAvailableList = new ArrayList<>();
        mChooseAppAdapter = new AppChooseAdapter(this, this, mAppsLists);
        mAlwaysAvailableAdapter = new AppAvailableAdapter(this, this, mAppAvailableList);
        mRecyclerAlwaysAvailable = (RecyclerView) findViewById(R.id.recycler_always);
        mRecyclerChooseApp = (RecyclerView) findViewById(R.id.recycler_choose_app);
        mRecyclerAlwaysAvailable.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerChooseApp.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerAlwaysAvailable.setNestedScrollingEnabled(false);
        mRecyclerChooseApp.setNestedScrollingEnabled(false);
        mRecyclerAlwaysAvailable.setAdapter(mAlwaysAvailableAdapter);
        mRecyclerChooseApp.setAdapter(mChooseAppAdapter);
        mNoAvailableApps = (TextView) findViewById(R.id.app_notavailable);
        mNoDeviceApps = (TextView) findViewById(R.id.no_sysapp);

        findViewById(R.id.fab_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog(AppChooseActivity.this, R.drawable.question, getString(R.string.help_twenty_app), false);
            }
        });

        showHelpDialog(AppChooseActivity.this, R.drawable.question, getString(R.string.help_twenty_app), true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Done action is always shown on the bar with the white tick icon.
        MenuItem item = menu.add(0, MENU_ID_DONE, 1, getString(R.string.text_done));
        item.setIcon(getResources().getDrawable(R.drawable.ic_white_tick));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ID_DONE) {
            if (isNetworkAvailable()) {
                // Nothing changed means Done just leaves; changes are sent with isFromBack set, so
                // a non-empty server reply also closes the screen.
                if (mStateChanged) {
                    if (mChildData != null)
                        sendAvailableAppsRequest(mChildData.id, true);
                } else
                    onBackPressed();
            } else
                showSnackBar(findViewById(R.id.root_view), getResources().getString(R.string.network_error));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Offline, or with nothing changed, the screen closes at once and any pending changes are
        // dropped.
        if (isNetworkAvailable()) {
            if (mStateChanged) {
                showConfirmDialog();
            } else
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    private void showConfirmDialog() {
        View.OnClickListener onActionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAvailableAppsRequest(mChildData.id, true);
                dismissIconDialog();
            }
        };

        View.OnClickListener onCancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissIconDialog();
                // Clearing the flag first makes the following onBackPressed reach super and close
                // the screen instead of showing this dialog again.
                mStateChanged = false;
                onBackPressed();
            }
        };

        showIconAlertDialog(this, getString(R.string.save_change), onActionListener, getString(R.string.text_yes), getString(R.string.text_no), onCancelListener, R.drawable.alert);
    }


    @Override
    public void OnInfoCollected(ArrayList<String> appList, ArrayList<String> packageList, ArrayList<Drawable> iconList) {
        // The three lists are read by the same index, so they must be the same length and in the
        // same order; the package matched by AppConstants.SETTING_APP is never added.
        for (int i = 0; i < appList.size(); i++) {
            if (!(packageList.get(i).equalsIgnoreCase(AppConstants.SETTING_APP))) {
                mAppsLists.add(new AppsList(false, appList.get(i), packageList.get(i), iconList.get(i), true));
            }
        }

        // A rescan after resume only reconciles with the available list already in memory; the
        // first scan asks the server instead.
        if (mActivityOnPause) {
            separateOnResume(mAppsLists, mAppAvailableList);
            mActivityOnPause = false;
        } else
            getAvailableApps(mChildData.id);
    }

    @Override
    public void OnStart() {
        // PackageInfo calls this when its scan begins; the dialog is hidden by separateOnResume or
        // by the getAvailableApps callbacks.
        showProgressDialog(AppChooseActivity.this);
    }

    @Override
    public void onAppAvailing(final AppsList appsList, final int position) {
        if (isNetworkAvailable()) {
            // Making Settings available needs an extra confirmation. Cancelling, or losing the
            // network before confirming, unticks the row; earlier changes stay pending.
            if (appsList.getPackageName().equalsIgnoreCase(AppConstants.SETTING_APP)) {
                View.OnClickListener onActionListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissIconDialog();
                        if (isNetworkAvailable()) {
                            makeAvailableApp(appsList);
                        } else {
                            mAppsLists.get(position).setState(false);
                            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
                            showEmptyView(mAppsLists, mAppAvailableList);
                        }
                    }
                };

                View.OnClickListener onCancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissIconDialog();
                        mAppsLists.get(position).setState(false);
                        showEmptyView(mAppsLists, mAppAvailableList);
                    }
                };
                showIconAlertDialog(this, getString(R.string.setting_confirmtion), onActionListener, getString(R.string.ok), getString(R.string.cancel), onCancelListener, R.drawable.alert);
            } else
                makeAvailableApp(appsList);
        } else {
            mAppsLists.get(position).setState(false);
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
            showEmptyView(mAppsLists, mAppAvailableList);
        }
    }

    private void makeAvailableApp(AppsList appsList) {
        // The same entry is added to the visible available list and to the change records, and the
        // device list loses it; both lists are re-sorted by name before the views refresh.
        mStateChanged = true;
        mAppsLists.remove(appsList);
        mAppAvailableList.add(new AvailableAppsList(appsList.getState(), appsList.getAppName(), appsList.getPackageName(), appsList.mIcon, true));
        mAppListTosendToserver.add(new AvailableAppsList(appsList.getState(), appsList.getAppName(), appsList.getPackageName(), appsList.getIcon(), true));
        sortDeviceApps(mAppsLists);
        sortAvailableApps(mAppAvailableList);
        showEmptyView(mAppsLists, mAppAvailableList);
    }

    /**
     * Only installed apps go back to the device list; entries known only from the server just
     * disappear.
     */
    @Override
    public void onAppRemoved(AvailableAppsList removedApp, int position) {
        // Offline, the row stays in the available list and its is_avaliable flag is set back to
        // true.
        if (isNetworkAvailable()) {
            mStateChanged = true;
            mAppAvailableList.remove(removedApp);
            if (removedApp.is_installed_app)
                mAppsLists.add(new AppsList(removedApp.getState(), removedApp.getAppName(), removedApp.getPackageName(), removedApp.getIcon(), removedApp.is_installed_app));
            mAppListTosendToserver.add(new AvailableAppsList(removedApp.getState(), removedApp.getAppName(), removedApp.getPackageName(), removedApp.getIcon(), removedApp.isInstalled()));
            // Walking from the end lets entries be removed without skipping the next one. For this
            // package, only records whose is_avaliable equals the removed entry's are kept, so
            // earlier records with the opposite value drop out.
            if (mAppListTosendToserver.size() > 0) {
                for (int i = mAppListTosendToserver.size() - 1; i >= 0; i--) {
                    if (mAppListTosendToserver.get(i).getPackageName().equalsIgnoreCase(removedApp.getPackageName())) {
                        if (mAppListTosendToserver.get(i).is_avaliable != removedApp.is_avaliable)
                            mAppListTosendToserver.remove(i);
                    }
                }
            }
            sortDeviceApps(mAppsLists);
            sortAvailableApps(mAppAvailableList);
        } else {
            mAppAvailableList.get(position).is_avaliable = true;
            showSnackBar(findViewById(R.id.root_view), getString(R.string.network_error));
        }
        showEmptyView(mAppsLists, mAppAvailableList);
    }


    private void sendAvailableAppsRequest(String id, final boolean isFromBack) {
        // When something changed, only the queued change records go to the server; otherwise the
        // full available list is sent.
        ArrayList<AvailableAppsList> onlyAvailableApps = mStateChanged ? mAppListTosendToserver : mAppAvailableList;
        RequestApi.getInstance().sendAvailableAppsRequest(this, id, onlyAvailableApps, new ApiRequestListener<JsonModels.AppAvailableData>() {
            @Override
            public void onRequestStarted() throws Exception {
                super.onRequestStarted();
                showProgressDialog(AppChooseActivity.this);
            }

            @Override
            public void onRequestCompleted(JsonModels.AppAvailableData responseModel) throws Exception {
                super.onRequestCompleted(responseModel);
                hideProgressDialog();
                // A null or empty reply sends nothing to the local store and clears mStateChanged,
                // but the screen stays open.
                if (responseModel != null && responseModel.child_apps.size() > 0) {
                    JsonModels.childModel childModel = new JsonModels.childModel();
                    childModel.id = mChildData.id;
                    childModel.child_apps.addAll(responseModel.child_apps);
                    mChildList.add(childModel);
                    new AvailableAppHelper(AppChooseActivity.this).insertAllAppStatus(mChildList);

                    // The screen closes only for a save started by Done or the back-press
                    // confirmation while changes were pending.
                    if (mStateChanged && isFromBack) {
                        mStateChanged = false;
                        onBackPressed();
                    }
                } else {
                    mStateChanged = false;
                }
            }

            @Override
            public void onRequestError(VolleyError error) throws Exception {
                super.onRequestError(error);
                hideProgressDialog();
                if (!avoidError(error))
                    showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
            }
        });
    }


    private void getAvailableApps(String id) {
        RequestApi.getInstance().getAvailableApps(this, id, new ApiRequestListener<JsonModels.AppAvailableData>() {
            @Override
            public void onRequestStarted() throws Exception {
                super.onRequestStarted();
            }

            @Override
            public void onRequestCompleted(JsonModels.AppAvailableData responseModel) throws Exception {
                super.onRequestCompleted(responseModel);
                hideProgressDialog();
                // Even with an empty reply, the split and refresh below still run, so the device
                // list is sorted and shown.
                if (responseModel != null && responseModel.child_apps.size() > 0) {
                    mOnlyAvailableApps = responseModel.child_apps;
                    JsonModels.childModel childModel = new JsonModels.childModel();
                    childModel.id = mChildData.id;
                    childModel.child_apps.addAll(responseModel.child_apps);
                    mChildList.add(childModel);
                    new AvailableAppHelper(AppChooseActivity.this).insertAllAppStatus(mChildList);
                }
                getBlockedAndUnblockedApps();
                showEmptyView(mAppsLists, mAppAvailableList);
            }

            @Override
            public void onRequestError(VolleyError error) throws Exception {
                super.onRequestError(error);
                hideProgressDialog();
                if (!avoidError(error))
                    showSnackBar(findViewById(R.id.root_view), parseErrorMsg(getErrorMsg(error)));
            }
        });
    }


    /**
     * Splits the server's list against the scanned device apps. Each server entry marked
     * is_available is matched by package name, ignoring case. Found ones take the device icon, are
     * flagged as installed and leave the device list; others are added with no icon and flagged as
     * not installed. Example: server A and B available, device A and C gives available A (icon)
     * and B (no icon), device list C.
     */
    public void getBlockedAndUnblockedApps() {

        if (mOnlyAvailableApps != null) {
            for (int i = 0; i < mOnlyAvailableApps.size(); i++) {
                if (mOnlyAvailableApps.get(i).is_available) {
                    int positionInList = -1;
                    for (int j = 0; j < mAppsLists.size(); j++) {
                        if (mOnlyAvailableApps.get(i).package_name.equalsIgnoreCase(mAppsLists.get(j).getPackageName())) {
                            positionInList = j;
                            break;
                        }
                    }

                    if (positionInList == -1)
                        mAppAvailableList.add(new AvailableAppsList(mOnlyAvailableApps.get(i).is_available,
                                mOnlyAvailableApps.get(i).app_name,
                                mOnlyAvailableApps.get(i).package_name, null, false));
                    else {
                        mAppAvailableList.add(new AvailableAppsList(mOnlyAvailableApps.get(i).is_available,
                                mOnlyAvailableApps.get(i).app_name,
                                mOnlyAvailableApps.get(i).package_name, mAppsLists.get(positionInList).getIcon(), true));
                        mAppsLists.remove(positionInList);
                    }
                }
            }
        }
        sortAvailableApps(mAppAvailableList);
        removeourValueApp();
        sortDeviceApps(mAppsLists);
    }


    /**
     * Drops the entries for one fixed package name from the device list; a null list is left
     * alone.
     */
    private void removeourValueApp() {
        if (mAppsLists == null)
            return;
        for (int i = 0; i < mAppsLists.size(); i++) {
            if (mAppsLists.get(i).getPackageName().equalsIgnoreCase("com.ourvalues.screentime")) {
                mAppsLists.remove(i);
            }
        }
    }

    /**
     * Sorts in place by app name, ignoring case; a null list is a no-op.
     */
    public void sortDeviceApps(ArrayList<AppsList> deviceApps) {
        if (deviceApps == null)
            return;
        Collections.sort(deviceApps, new Comparator<AppsList>() {
            @Override
            public int compare(AppsList o1, AppsList o2) {
                return o1.getAppName().compareToIgnoreCase(o2.getAppName());
            }
        });
    }

    /**
     * Same ordering as sortDeviceApps, for the available list; a null list is a no-op.
     */
    public void sortAvailableApps(ArrayList<AvailableAppsList> availableApps) {
        if (availableApps == null)
            return;
        Collections.sort(availableApps, new Comparator<AvailableAppsList>() {
            @Override
            public int compare(AvailableAppsList o1, AvailableAppsList o2) {
                return o1.getAppName().compareToIgnoreCase(o2.getAppName());
            }
        });
    }

    /**
     * For each available entry, removes the first device entry with exactly the same package name,
     * compared with case. It then sorts both lists, hides the progress dialog started by the scan
     * and refreshes the views.
     */
    public void separateOnResume(ArrayList<AppsList> deviceApps, ArrayList<AvailableAppsList> availableApps) {
        for (int i = 0; i < availableApps.size(); i++) {
            for (int j = 0; j < deviceApps.size(); j++) {
                if (availableApps.get(i).getPackageName().equals(deviceApps.get(j).getPackageName())) {
                    deviceApps.remove(j);
                    break;
                }
            }
        }
        sortAvailableApps(availableApps);
        removeourValueApp();
        sortDeviceApps(deviceApps);
        hideProgressDialog();
        showEmptyView(deviceApps, availableApps);
    }


    /**
     * Each list shows either its recycler or its placeholder text; INVISIBLE keeps the layout
     * space. Both adapters get a full refresh, so callers that change the lists rely on this call
     * to redraw.
     */
    public void showEmptyView(ArrayList<AppsList> deviceApps, ArrayList<AvailableAppsList> availableApps) {
        if (availableApps.size() == 0) {
            mRecyclerAlwaysAvailable.setVisibility(View.INVISIBLE);
            mNoAvailableApps.setVisibility(View.VISIBLE);
        } else {
            mRecyclerAlwaysAvailable.setVisibility(View.VISIBLE);
            mNoAvailableApps.setVisibility(View.INVISIBLE);
        }

        if (deviceApps.size() == 0) {
            mRecyclerChooseApp.setVisibility(View.INVISIBLE);
            mNoDeviceApps.setVisibility(View.VISIBLE);
        } else {
            mRecyclerChooseApp.setVisibility(View.VISIBLE);
            mNoDeviceApps.setVisibility(View.INVISIBLE);
        }
        mChooseAppAdapter.notifyDataSetChanged();
        mAlwaysAvailableAdapter.notifyDataSetChanged();
    }

}
