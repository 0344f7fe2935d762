/*
 * Saves and reloads earlier days' usage records, one row per PreviousDataModel, with the user id
 * stored in each row. insertPreviousDateData writes every entry of a SortedListHashMap, and
 * getPreviousData reads every row back. Both run in AsyncTasks and answer through the one
 * onQueryCompleteListener, under INSERT_PREVIOUS_DATA and GET_PREVIOUS_USAGE. Boolean flags are
 * stored as text and parsed on read, so the writer and the reader must keep the same columns and
 * forms. Implementing AppConstants lets the callback keys be used without qualification.
 */
package com.app.mytime.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.app.mytime.Database.DataBaseTables.PreviousDaysUsageTable;
import com.app.mytime.Database.ListenerClass.onQueryCompleteListener;
import com.app.mytime.data.AppConstants;
import com.app.mytime.network.dataModels.JsonModels.PreviousDataModel;
import com.app.mytime.utils.SortedListHashMap;

import java.util.ArrayList;

public class PreviousUsageHelper implements AppConstants {
    private DatabaseHelper mDatabaseHelper;
    private Context mContext;
    /**
     * Unlike the other helpers' setters, this accepts null, so passing null turns callbacks off.
     */
    private onQueryCompleteListener mQueryListener;


    public PreviousUsageHelper(Context mContext){
        this.mContext = mContext;
        this.mDatabaseHelper = DatabaseHelper.getInstance(mContext);

    }
    public void setOnQueryCompleteListener(onQueryCompleteListener queryCompleteListener){
        mQueryListener = queryCompleteListener;
    }
    public void insertPreviousDateData(SortedListHashMap<String,PreviousDataModel> previousData){
        // The task never reads the "" argument; the data reaches it through the constructor.
        new InsertPreviousDataTask(previousData).execute("");
    }
    public void getPreviousData(){
        // The argument is ignored here too, and the query has no filter.
        new GetAllPreviousDataTask().execute("");
    }
    public class GetAllPreviousDataTask extends AsyncTask<String,Void,ArrayList<PreviousDataModel>> {

        @Override
        protected ArrayList<PreviousDataModel> doInBackground(String... params) {
            SQLiteDatabase db = mDatabaseHelper.openDataBase();
            ArrayList<PreviousDataModel> dataModels = new ArrayList<>();
            // With no selection, rows for every user and date are returned; an empty table gives
            // an empty list.
            Cursor cursor = db.query(PreviousDaysUsageTable.TABLE_PREVIOUS_USAGE,null,null,null,null,null,null);
            if(cursor.moveToFirst()){
                do{
                    PreviousDataModel dataModel = new PreviousDataModel();
                    // parseBoolean gives true only for "true" in any letter case and false for
                    // null or any other text, so a missing flag reads as false.
                    dataModel.isMyTimeEnabled = Boolean.parseBoolean(
                            cursor.getString(cursor.getColumnIndex(PreviousDaysUsageTable.COLUMN_IS_MY_TIME_ENABLED)));
                    dataModel.isOfflineEnabled = Boolean.parseBoolean(
                            cursor.getString(cursor.getColumnIndex(PreviousDaysUsageTable.COLUMN_IS_OFFLINE_ENABLED)));
                    dataModel.date = cursor.getString(cursor.getColumnIndex(PreviousDaysUsageTable.COLUMN_DATE));
                    dataModel.deviceUsage = cursor.getString(cursor.getColumnIndex(PreviousDaysUsageTable.COLUMN_TOTAL_USAGE));
                    // The user id column fills child_id, the value that the insert task took from
                    // the map key.
                    dataModel.child_id = cursor.getString(cursor.getColumnIndex(PreviousDaysUsageTable.COLUMN_USER_ID));
                    dataModel.addTime = cursor.getString(cursor.getColumnIndex(PreviousDaysUsageTable.COLUMN_ADD_TIME));
                    dataModel.isRestricted = Boolean.parseBoolean(
                            cursor.getString(cursor.getColumnIndex(PreviousDaysUsageTable.COLUMN_IS_RESTRICT))
                    );
                    dataModel.restrict_unlock_time = cursor.getString(cursor.getColumnIndex(PreviousDaysUsageTable.COLUMN_RESTRICT_TIME));
                    dataModel.restrict_type =  cursor.getString(cursor.getColumnIndex(PreviousDaysUsageTable.COLUMN_RESTRICT_TYPE));
                    dataModels.add(dataModel);
                }while (cursor.moveToNext());
            }
            cursor.close();
            mDatabaseHelper.closeDataBase();
            return dataModels;
        }

        @Override
        protected void onPostExecute(ArrayList<PreviousDataModel> dataModels) {
            super.onPostExecute(dataModels);

            if(mQueryListener!=null){
                mQueryListener.onQueryComplete(GET_PREVIOUS_USAGE,dataModels);
            }
        }
    }
    public class InsertPreviousDataTask extends AsyncTask<String,Void,Long>{
        SortedListHashMap<String,PreviousDataModel> mPreviousData;
        public InsertPreviousDataTask(SortedListHashMap<String,PreviousDataModel> previousUsageData) {
            mPreviousData = previousUsageData;
        }
        @Override
        protected Long doInBackground(String... params) {
            SQLiteDatabase db = mDatabaseHelper.openDataBase();
            // Entries are read by position: getKeyAt(i) gives the user id and get(i) gives the
            // model at the same index.
            for(int i =0;i<mPreviousData.size();i++){
                ContentValues cv = new ContentValues();
                cv.put(PreviousDaysUsageTable.COLUMN_USER_ID,mPreviousData.getKeyAt(i));
                cv.put(PreviousDaysUsageTable.COLUMN_DATE,mPreviousData.get(i).date);
                cv.put(PreviousDaysUsageTable.COLUMN_ADD_TIME,mPreviousData.get(i).addTime);
                cv.put(PreviousDaysUsageTable.COLUMN_TOTAL_USAGE,mPreviousData.get(i).deviceUsage);
                cv.put(PreviousDaysUsageTable.COLUMN_RESTRICT_TIME,mPreviousData.get(i).restrict_unlock_time);
                cv.put(PreviousDaysUsageTable.COLUMN_RESTRICT_TYPE,mPreviousData.get(i).restrict_type);
                // The flags are written as the text "true" or "false", the form parseBoolean reads.
                cv.put(PreviousDaysUsageTable.COLUMN_IS_RESTRICT,String.valueOf(mPreviousData.get(i).isRestricted));
                cv.put(PreviousDaysUsageTable.COLUMN_IS_MY_TIME_ENABLED,String.valueOf(mPreviousData.get(i).isMyTimeEnabled));
                cv.put(PreviousDaysUsageTable.COLUMN_IS_OFFLINE_ENABLED,String.valueOf(mPreviousData.get(i).isOfflineEnabled));
                // Each entry is inserted as a new row; this task removes no older rows.
                db.insert(PreviousDaysUsageTable.TABLE_PREVIOUS_USAGE,null,cv);
            }
            mDatabaseHelper.closeDataBase();
            // The listener therefore always receives null as the INSERT_PREVIOUS_DATA result.
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            if(mQueryListener!=null){
                // Runs on the main thread after the loop and closeDataBase, so every insert has
                // been issued before the callback.
                mQueryListener.onQueryComplete(INSERT_PREVIOUS_DATA,result);
            }
        }
    }
}
