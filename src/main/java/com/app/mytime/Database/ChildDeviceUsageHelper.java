package com.app.mytime.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.app.mytime.Database.DataBaseTables.DeviceUsageTable;
import com.app.mytime.data.AppConstants;
import com.app.mytime.network.dataModels.JsonModels.DeviceUsageModel;

import java.util.ArrayList;

/**
 * Log of app sessions waiting to be sent to the server. Rows are written with syncStatus "false"
 * and removed once the sync has sent them.
 */
public class ChildDeviceUsageHelper {
    private DatabaseHelper mDbHelper;
    private ListenerClass.onQueryCompleteListener mQueryListener;

    public ChildDeviceUsageHelper(Context context) {
        mDbHelper = DatabaseHelper.getInstance(context);
    }

    public void setOnQueryCompleteListener(ListenerClass.onQueryCompleteListener listener) {
        if (listener != null)
            this.mQueryListener = listener;
    }

    /**
     * Runs on the caller's thread. Every column is required, so the model needs its end date.
     */
    public void insertDeviceUsage(DeviceUsageModel usageModel) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DeviceUsageTable.COLUMN_USER_ID, usageModel.userId);
        contentValues.put(DeviceUsageTable.COLUMN_APP_NAME, usageModel.appName);
        contentValues.put(DeviceUsageTable.COLUMN_START_TIME, usageModel.startDate);
        contentValues.put(DeviceUsageTable.COLUMN_END_TIME, usageModel.endDate);
        contentValues.put(DeviceUsageTable.COLUMN_SYNC_STATUS, "false");
        db.insert(DeviceUsageTable.TABLE_DEVICE_USAGE, null, contentValues);
        mDbHelper.closeDataBase();
    }

    /**
     * Reports every unsynced session, of all users, under "getDeviceUsage" as an ArrayList of
     * DeviceUsageModel.
     */
    public void getUnsyncedDeviceUsage() {
        new GetUnsyncedUsage().execute();
    }

    /**
     * Runs on the caller's thread and removes exactly the sessions that were sent, so rows logged
     * while the request was running stay for the next sync.
     */
    public void clearSyncedDeviceUsage(ArrayList<DeviceUsageModel> syncedList) {
        SQLiteDatabase db = mDbHelper.openDataBase();
        for (DeviceUsageModel model : syncedList) {
            db.delete(DeviceUsageTable.TABLE_DEVICE_USAGE, DeviceUsageTable.COLUMN_USER_ID + "=? and "
                    + DeviceUsageTable.COLUMN_APP_NAME + "=? and " + DeviceUsageTable.COLUMN_START_TIME + "=? and "
                    + DeviceUsageTable.COLUMN_END_TIME + "=?", new String[]{model.userId, model.appName, model.startDate, model.endDate});
        }
        mDbHelper.closeDataBase();
    }

    public class GetUnsyncedUsage extends AsyncTask<Void, Void, ArrayList<DeviceUsageModel>> {

        @Override
        protected ArrayList<DeviceUsageModel> doInBackground(Void... params) {
            ArrayList<DeviceUsageModel> usageList = new ArrayList<>();
            SQLiteDatabase db = mDbHelper.openDataBase();
            Cursor cursor = db.query(DeviceUsageTable.TABLE_DEVICE_USAGE, null, DeviceUsageTable.COLUMN_SYNC_STATUS + "=?", new String[]{"false"}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    DeviceUsageModel model = new DeviceUsageModel();
                    model.userId = cursor.getString(cursor.getColumnIndex(DeviceUsageTable.COLUMN_USER_ID));
                    model.appName = cursor.getString(cursor.getColumnIndex(DeviceUsageTable.COLUMN_APP_NAME));
                    model.startDate = cursor.getString(cursor.getColumnIndex(DeviceUsageTable.COLUMN_START_TIME));
                    model.endDate = cursor.getString(cursor.getColumnIndex(DeviceUsageTable.COLUMN_END_TIME));
                    usageList.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
            mDbHelper.closeDataBase();
            return usageList;
        }

        @Override
        protected void onPostExecute(ArrayList<DeviceUsageModel> usageList) {
            super.onPostExecute(usageList);
            if (mQueryListener != null)
                mQueryListener.onQueryComplete(AppConstants.GET_DEVICE_USAGE, usageList);
        }
    }
}
