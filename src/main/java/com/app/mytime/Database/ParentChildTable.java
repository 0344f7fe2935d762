/*
 * Stores links from parents to children and looks up a parent's child ids. insertAllData writes
 * one row for each child of the UserDataModel given to the two-argument constructor, so the
 * one-argument constructor suits lookups only. Both operations run in AsyncTasks and report to the
 * onDataCompleteListener under INSERT_PARENTCHILD_DATA and PARENT_CHILDS. Table constants are
 * qualified with DataBaseTables because this class has the same name, ParentChildTable.
 */
package com.app.mytime.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.app.mytime.Database.ListenerClass.onDataCompleteListener;
import com.app.mytime.data.AppConstants;
import com.app.mytime.network.dataModels.JsonModels;

import java.util.ArrayList;

public class ParentChildTable {
    private DatabaseHelper mDatabaseHelper;
    private Context mContext;
    /**
     * Null when the object is built with the one-argument constructor.
     */
    private JsonModels.UserDataModel mUserDataModel;
    /**
     * A shared field that each GetAllChildId run replaces and returns, so the listener receives
     * this same list object.
     */
    private ArrayList<String> mChildIds;
    private onDataCompleteListener mDataListener;

    public ParentChildTable(Context context,JsonModels.UserDataModel dataModel) {
        mDatabaseHelper = DatabaseHelper.getInstance(context);
        this.mContext = context;
        mUserDataModel = dataModel;
        mChildIds = new ArrayList<>();
    }
    public ParentChildTable(Context context){
        mDatabaseHelper = DatabaseHelper.getInstance(context);
        this.mContext = context;
        mChildIds = new ArrayList<>();
    }
    public void setOnDataCompleteListener(onDataCompleteListener dataCompleteListener){
        if(dataCompleteListener!=null){
            this.mDataListener =dataCompleteListener;
        }
    }
    public void insertAllData (){
       new InsertAllParentChild().execute();
    }
    public void getAllChildData(String parentId) {
      new GetAllChildId().execute(parentId);
    }
    public class GetAllChildId extends AsyncTask<String,Void,ArrayList<String>>{
        SQLiteDatabase sqLiteDatabase ;
        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // A null or empty parent id skips the database and sends null, not an empty list, to
            // the listener.
            if(params[0]!=null&&!params[0].equalsIgnoreCase("")){

            if(mDatabaseHelper!=null) {
                sqLiteDatabase = mDatabaseHelper.openDataBase();
            }
            Cursor cursor = sqLiteDatabase.query(DataBaseTables.ParentChildTable.TABLE_PARENT_CHILD,
                    null,DataBaseTables.ParentChildTable.COLUMN_PARENT_ID+"=?",new String[]{params[0]} ,null,null,null);
            // Each call starts a new list, so earlier calls' ids are not returned again.
            mChildIds = new ArrayList<>();
            // A parent with no rows yields an empty list.
            if(cursor.moveToFirst()){
                do {
                    String childId = cursor.getString(cursor.getColumnIndex(DataBaseTables.ParentChildTable.COLUMN_CHILD_ID));
                    mChildIds.add(childId);
                }while (cursor.moveToNext());
            }
            cursor.close();
            mDatabaseHelper.closeDataBase();
            return mChildIds;
        }else{
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);
            if(mDataListener!=null){
                mDataListener.onDataComplete(AppConstants.PARENT_CHILDS,strings);
            }
        }
    }

    public class InsertAllParentChild extends AsyncTask<Void,Void,Void>{
     /**
      * This is a field initializer, so the database is opened when the task is constructed on the
      * calling thread, before doInBackground runs.
      */
     SQLiteDatabase sqLiteDatabase = mDatabaseHelper.openDataBase();
        @Override
        protected Void doInBackground(Void... params) {
            // Each child gets a row pairing mUserDataModel.id with that child's id; for example, a
            // parent with 3 children inserts 3 rows.
            for(int i =0;i<mUserDataModel.children.size();i++){
                ContentValues cv = new ContentValues();
                cv.put(DataBaseTables.ParentChildTable.COLUMN_PARENT_ID,mUserDataModel.id);
                cv.put(DataBaseTables.ParentChildTable.COLUMN_CHILD_ID,mUserDataModel.children.get(i).id);
                sqLiteDatabase.insert(DataBaseTables.ParentChildTable.TABLE_PARENT_CHILD,null,cv);
            }
            mDatabaseHelper.closeDataBase();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(mDataListener!=null){
                // Reports true every time, because doInBackground returns no result to check.
                mDataListener.onDataComplete(AppConstants.INSERT_PARENTCHILD_DATA,true);
            }
        }
    }
}
