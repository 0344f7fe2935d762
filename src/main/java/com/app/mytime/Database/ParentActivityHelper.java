/*
 * Caches a parent's responsibilities in a local table, keyed by user id and activity id. The bulk
 * insert and the per-user read run in AsyncTasks and report through two listeners:
 * onDataCompleteListener for INSERT_RESPONSIBILITY and onQueryCompleteListener for
 * GET_RESPONSIBILITY. Single inserts and the status and name updates run synchronously on the
 * calling thread. The active flag is kept as the text "true" or "false", converted by checkBoolean
 * on write and by checkString on read, so the two must change together.
 */
package com.app.mytime.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.app.mytime.Database.DataBaseTables.ActivityTable;
import com.app.mytime.Database.ListenerClass.onDataCompleteListener;
import com.app.mytime.Database.ListenerClass.onQueryCompleteListener;
import com.app.mytime.data.AppConstants;
import com.app.mytime.network.dataModels.JsonModels.ResponsibilityModel;

import java.util.ArrayList;

public class ParentActivityHelper {

    private DatabaseHelper mDbHelper;
    /**
     * Receives insert completion; it is separate from mQueryListener, so insert and query
     * callbacks can go to different handlers.
     */
    private onDataCompleteListener mDataListener;
    private onQueryCompleteListener mQueryListener;
    private Context mContext;


    public ParentActivityHelper(Context context){
        mDbHelper = DatabaseHelper.getInstance(context);
        mContext = context;
    }
    public void setOnDataCompleteListener(onDataCompleteListener dataCompleteListener){
        // Null is ignored here and in the query setter, so a listener cannot be cleared by passing
        // null.
        if(dataCompleteListener!=null) {
            mDataListener = dataCompleteListener;
        }
    }
    public void setOnQueryCompleteListener(onQueryCompleteListener queryCompleteListener) {
        if (queryCompleteListener != null) {
            mQueryListener = queryCompleteListener;
        }
    }
    /*Insert all responsibilities of parent using this method*/
    public void insertAllResponsibility(ArrayList<ResponsibilityModel> activityList){
        // The task stores this list without copying it, so it should not be changed until the task
        // finishes.
        new InsertAllResponsibility(activityList).execute();
    }
    public void getAllParentResponsibilities(String userId){
        // The userId becomes params[0], the query's only filter.
        new GetResponsibilities().execute(userId);
    }
    public void addSingleResponsibility(ResponsibilityModel model){
        // Uses the same column mapping as InsertAllResponsibility but writes at once on the
        // calling thread, with no callback.
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues cv = new ContentValues();
        // created_by is stored as the owning user id, which GetResponsibilities filters on.
        cv.put(ActivityTable.COLUMN_USER_ID,model.created_by);
        cv.put(ActivityTable.COLUMN_ACTIVITY_ID,model.id);
        cv.put(ActivityTable.COLUMN_NAME,model.name);
        cv.put(ActivityTable.COLUMN_TYPE,model.type);
        cv.put(ActivityTable.COLUMN_IS_ACTIVE,checkBoolean(model.is_active));
        db.insert(ActivityTable.TABLE_ACTIVITY,null,cv);
        mDbHelper.closeDataBase();
    }
    public void updateStatus(boolean isActive, String activityId){
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues cv = new ContentValues();
        cv.put(ActivityTable.COLUMN_IS_ACTIVE,checkBoolean(isActive));
        // Every row with this activity id is changed; an unknown id changes nothing and raises no
        // error.
        db.update(ActivityTable.TABLE_ACTIVITY,cv,
                ActivityTable.COLUMN_ACTIVITY_ID + " = ?",new String[]{activityId});
        mDbHelper.closeDataBase();
    }
    public void updateName(String  name, String activityId){
        SQLiteDatabase db = mDbHelper.openDataBase();
        ContentValues cv = new ContentValues();
        cv.put(ActivityTable.COLUMN_NAME,name);
        // Like updateStatus, this matches on activity id alone, whatever the user.
        db.update(ActivityTable.TABLE_ACTIVITY,cv,
                ActivityTable.COLUMN_ACTIVITY_ID + " = ?",new String[]{activityId});
        mDbHelper.closeDataBase();
    }

    public class GetResponsibilities extends AsyncTask<String,Void,ArrayList<ResponsibilityModel>>{
        SQLiteDatabase db;
        ArrayList<ResponsibilityModel> dataList;

        @Override
        protected ArrayList<ResponsibilityModel> doInBackground(String... params) {
            dataList = new ArrayList<>();
            if(mDbHelper!=null){
                db = mDbHelper.openDataBase();
                Cursor cursor = db.query(ActivityTable.TABLE_ACTIVITY,null,
                        ActivityTable.COLUMN_USER_ID + "=?",new String[]{params[0]},null,null,null);
                // When no rows match, the listener gets an empty list.
                if(cursor.moveToFirst()){
                    do{
                        ResponsibilityModel model = new ResponsibilityModel();
                        // The id written from model.id is read back into model.activity, and
                        // created_by is not restored.
                        model.activity = cursor.getString(cursor.getColumnIndex(ActivityTable.COLUMN_ACTIVITY_ID));
                        model.type = cursor.getString(cursor.getColumnIndex(ActivityTable.COLUMN_TYPE));
                        model.name = cursor.getString(cursor.getColumnIndex(ActivityTable.COLUMN_NAME));
                        // Turns the stored text back into a boolean; only "true" gives true.
                        model.is_active = checkString(cursor.getString(cursor.getColumnIndex(ActivityTable.COLUMN_IS_ACTIVE)));
                        dataList.add(model);
                    }while(cursor.moveToNext());
                }
                cursor.close();
                mDbHelper.closeDataBase();
            }

            return dataList;
        }

        @Override
        protected void onPostExecute(ArrayList<ResponsibilityModel> responsibilityModels) {
            super.onPostExecute(responsibilityModels);
            if(mQueryListener!=null){
                mQueryListener.onQueryComplete(AppConstants.GET_RESPONSIBILITY,responsibilityModels);
            }
        }
    }
    public class InsertAllResponsibility extends AsyncTask<String,Void,Boolean>{

        /**
         * Set once in the constructor; doInBackground ignores its params and loops over this list.
         */
        ArrayList<ResponsibilityModel> activityList;

        public InsertAllResponsibility(ArrayList<ResponsibilityModel> activityList) {
            this.activityList = activityList;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            SQLiteDatabase db = mDbHelper.openDataBase();
            // An empty list inserts nothing but still reports true.
            for(int i=0;i<activityList.size();i++){
                ResponsibilityModel model =activityList.get(i);
                ContentValues cv = new ContentValues();
                cv.put(ActivityTable.COLUMN_USER_ID,model.created_by);
                cv.put(ActivityTable.COLUMN_ACTIVITY_ID,model.id);
                cv.put(ActivityTable.COLUMN_NAME,model.name);
                cv.put(ActivityTable.COLUMN_TYPE,model.type);
                cv.put(ActivityTable.COLUMN_IS_ACTIVE,checkBoolean(model.is_active));
                db.insert(ActivityTable.TABLE_ACTIVITY,null,cv);
            }
            mDbHelper.closeDataBase();
            // The result is true whatever each insert returned.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(mDataListener!=null){
                mDataListener.onDataComplete(AppConstants.INSERT_RESPONSIBILITY,aBoolean);
            }
        }
    }
    /*Helper methods*/
    public boolean checkString(String str){
        // Only the exact lowercase "true" gives true; "TRUE", "1" or any other text gives false.
        if(str.equals("true")){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Produces the text form that checkString reads back; for example, true becomes "true".
     */
    public String checkBoolean(boolean value){
        if(value){
            return "true";
        }else{
            return "false";
        }
    }
}
