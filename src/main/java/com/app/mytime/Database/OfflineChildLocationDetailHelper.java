/*
 * Keeps child locations in a local table and later hands them all back as OfflineLocationModel
 * objects. insertChildLocation writes one row synchronously on the caller's thread and stamps it
 * with the current time. getChildLocation reads every row in an AsyncTask and delivers the list to
 * the onQueryCompleteListener under GET_OFFLINE_LOCATION. This helper deletes no rows, so each
 * read returns every location stored so far, for all children.
 */
package com.app.mytime.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.app.mytime.Database.DataBaseTables.OfflineChildLocationRecordTable;
import com.app.mytime.Database.ListenerClass.onQueryCompleteListener;
import com.app.mytime.data.AppConstants;
import com.app.mytime.network.dataModels.JsonModels.OfflineLocationModel;
import com.app.mytime.utils.TimeUtils;

import java.util.ArrayList;

public class OfflineChildLocationDetailHelper {
    private DatabaseHelper mDbHelper;
    /**
     * The setter ignores null, so a listener once set stays in place.
     */
    private onQueryCompleteListener mDataListener;

    public OfflineChildLocationDetailHelper(Context context) {
        mDbHelper = DatabaseHelper.getInstance(context);
    }

    public void setOnDataCompleteListener(onQueryCompleteListener dataCompleteListener) {
        if (dataCompleteListener != null) {
            this.mDataListener = dataCompleteListener;
        }
    }

    public void insertChildLocation(String childId, Location location) {
        // A null location, or a null or empty child id, writes nothing.
        if (location == null || TextUtils.isEmpty(childId)) {
            return;
        }
        // The timestamp comes from TimeUtils.localToGMT() formatted with the DateTimeString
        // pattern, so every row shares one date format.
        String formattedDate = TimeUtils.getDateFromMillis(TimeUtils.localToGMT(), TimeUtils.DateTimeString);
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues cv = new ContentValues();
        cv.put(OfflineChildLocationRecordTable.COLUMN_CHILD_ID, childId);
        // Coordinates go in as doubles; GetLocationData reads them back as text through getString.
        cv.put(OfflineChildLocationRecordTable.COLUMN_LONGITUDE, location.getLongitude());
        cv.put(OfflineChildLocationRecordTable.COLUMN_LATITUDE, location.getLatitude());
        cv.put(OfflineChildLocationRecordTable.COLUMN_DATE, formattedDate);
        //Insert data into database
        db.insert(OfflineChildLocationRecordTable.TABLE_OFFLINE_LOCATION_RECORD, null, cv);
        mDbHelper.closeDataBase();
    }

    public void getChildLocation() {
        new GetLocationData().execute();
    }

    public class GetLocationData extends AsyncTask<Void, Void, ArrayList<OfflineLocationModel>> {
        /**
         * These are fields of the task instance, and an AsyncTask runs only once, so each read
         * needs a new GetLocationData, as getChildLocation creates.
         */
        SQLiteDatabase db;
        ArrayList<OfflineLocationModel> locationList;

        @Override
        protected ArrayList<OfflineLocationModel> doInBackground(Void... params) {
            locationList = new ArrayList<>();
            // Without a helper the task still completes and delivers an empty list.
            if (mDbHelper != null) {
                db = mDbHelper.openDataBase();
                Cursor cursor = db.query(OfflineChildLocationRecordTable.TABLE_OFFLINE_LOCATION_RECORD, null, null, null, null, null, null);
                // An empty table skips the loop and yields an empty list, not null.
                if (cursor.moveToFirst()) {
                    do {
                        OfflineLocationModel model = new OfflineLocationModel();
                        model.child = cursor.getString(cursor.getColumnIndex(OfflineChildLocationRecordTable.COLUMN_CHILD_ID));
                        model.latitude = cursor.getString(cursor.getColumnIndex(OfflineChildLocationRecordTable.COLUMN_LATITUDE));
                        model.longitude = cursor.getString(cursor.getColumnIndex(OfflineChildLocationRecordTable.COLUMN_LONGITUDE));
                        model.date = cursor.getString(cursor.getColumnIndex(OfflineChildLocationRecordTable.COLUMN_DATE));
                        locationList.add(model);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                mDbHelper.closeDataBase();
            }
            return locationList;
        }

        @Override
        protected void onPostExecute(ArrayList<OfflineLocationModel> locationModels) {
            super.onPostExecute(locationModels);
            // Runs on the main thread after doInBackground; with no listener the list is dropped.
            if (mDataListener != null) {
                mDataListener.onQueryComplete(AppConstants.GET_OFFLINE_LOCATION, locationModels);
            }
        }
    }
}
