/*
 * Keeps each child's app list in the local user app table and reads back the apps a child may
 * still use, each on an AsyncTask. Callers set a listener, then call insertAllAppStatus or
 * getAllChildApps. Each task opens the shared DatabaseHelper in doInBackground and closes it when
 * its work is done. It then reports on the main thread: the insert goes to the data listener and
 * the read to the query listener. Both setters ignore null, so a listener once set is never
 * cleared by passing null.
 */
package com.app.mytime.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.app.mytime.Database.DataBaseTables.UserAppsTable;
import com.app.mytime.data.AppConstants;
import com.app.mytime.network.dataModels.JsonModels;

import java.util.ArrayList;

/**
 * Wraps the user app table. Availability is stored as the text "true" or "false"; only "true"
 * rows are read back as a child's available apps.
 */
public class AvailableAppHelper {
    /**
     * Obtained from DatabaseHelper.getInstance and used by both tasks to open and close the
     * database around their work.
     */
    private DatabaseHelper mDbHelper;
    private ListenerClass.onDataCompleteListener mDataListener;
    private ListenerClass.onQueryCompleteListener mQueryListener;

    public AvailableAppHelper(Context context) {
        mDbHelper = DatabaseHelper.getInstance(context);
    }

    public void setOnDataCompleteListener(ListenerClass.onDataCompleteListener listener) {
        if (listener != null)
            this.mDataListener = listener;
    }

    public void setOnQueryCompleteListener(ListenerClass.onQueryCompleteListener listener) {
        if (listener != null)
            this.mQueryListener = listener;
    }

    /**
     * Stores the apps of every child under the child's id; "insertApp" is reported only if a data
     * listener was set.
     */
    public void insertAllAppStatus(ArrayList<JsonModels.childModel> childList) {
        new InsertAllAppStatus(childList).execute();
    }

    /**
     * The child id becomes arg[0] of the task; the list comes back later through the query
     * listener, not as a return value.
     */
    public void getAllChildApps(String childId) {
        new GetChildApps().execute(childId);
    }

    public class InsertAllAppStatus extends AsyncTask<String, Void, Boolean> {
        ArrayList<JsonModels.childModel> childList;

        public InsertAllAppStatus(ArrayList<JsonModels.childModel> childList) {
            this.childList = childList;
        }

        @Override
        protected Boolean doInBackground(String... arg) {
            SQLiteDatabase db = mDbHelper.openDataBase();
            for (JsonModels.childModel child : childList) {
                for (JsonModels.AppAvailableModel app : child.child_apps) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(UserAppsTable.COLUMN_USER_ID, child.id);
                    contentValues.put(UserAppsTable.COLUMN_APP_ID, app.id);
                    contentValues.put(UserAppsTable.COLUMN_APP_NAME, app.app_name);
                    contentValues.put(UserAppsTable.COLUMN_PACKAGE_NAME, app.package_name);
                    // String.valueOf turns the boolean into the text "true" or "false", the exact
                    // text GetChildApps filters on.
                    contentValues.put(UserAppsTable.COLUMN_STATUS, String.valueOf(app.is_available));
                    // Same user and app id replaces the earlier row.
                    db.insert(UserAppsTable.TABLE_USER_APPS, null, contentValues);
                }
            }
            // Closed before returning, so the listener runs only after the database has been
            // released.
            mDbHelper.closeDataBase();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mDataListener != null)
                mDataListener.onDataComplete(AppConstants.INSERT_APP, result);
        }
    }

    /**
     * Loads the available ("true") apps of the child passed as the first execute argument and
     * reports them under "getApp" as a list of AppAvailableModel.
     */
    public class GetChildApps extends AsyncTask<String, Void, ArrayList<JsonModels.AppAvailableModel>> {

        @Override
        protected ArrayList<JsonModels.AppAvailableModel> doInBackground(String... arg) {
            ArrayList<JsonModels.AppAvailableModel> appList = new ArrayList<>();
            SQLiteDatabase db = mDbHelper.openDataBase();
            // The user id and the status text are bound as arguments. The null projection returns
            // every column, which the getColumnIndex lookups below need.
            Cursor cursor = db.query(UserAppsTable.TABLE_USER_APPS, null, UserAppsTable.COLUMN_USER_ID + "=? and "
                    + UserAppsTable.COLUMN_STATUS + "=?", new String[]{arg[0], "true"}, null, null, null);
            // moveToFirst is false on an empty result, so a child with no available apps gets an
            // empty list, never null.
            if (cursor.moveToFirst()) {
                do {
                    JsonModels.AppAvailableModel app = new JsonModels.AppAvailableModel();
                    app.id = cursor.getString(cursor.getColumnIndex(UserAppsTable.COLUMN_APP_ID));
                    app.app_name = cursor.getString(cursor.getColumnIndex(UserAppsTable.COLUMN_APP_NAME));
                    app.package_name = cursor.getString(cursor.getColumnIndex(UserAppsTable.COLUMN_PACKAGE_NAME));
                    // Set without reading the status column, since the query matched only rows
                    // stored as "true".
                    app.is_available = true;
                    appList.add(app);
                } while (cursor.moveToNext());
            }
            cursor.close();
            mDbHelper.closeDataBase();
            return appList;
        }

        @Override
        protected void onPostExecute(ArrayList<JsonModels.AppAvailableModel> appList) {
            super.onPostExecute(appList);
            // Without a query listener the loaded list is dropped.
            if (mQueryListener != null)
                mQueryListener.onQueryComplete(AppConstants.GET_APP, appList);
        }
    }
}
