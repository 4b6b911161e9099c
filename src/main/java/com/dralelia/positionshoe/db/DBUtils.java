/*
 * Reads and writes fence rows in the fencelist table through one shared instance. getInstance
 * opens the writable database once through MySQLiteHelper, and later calls reuse it whatever
 * Context they pass. deleteFence notifies the listener set by setDBListner after each delete, so a
 * listener must be set before any delete.
 */
package com.dralelia.positionshoe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子围栏信息的存取
 */
public final class DBUtils {
	
    /**
     * Static and shared by all callers; once created, it is never closed here.
     */
    private static SQLiteDatabase mDB;
    private static DBUtils instance=new DBUtils();

    private IdbListener listener;
    
    private DBUtils(){}
    
    public synchronized static DBUtils getInstance(Context context){
        if(mDB==null){
            MySQLiteHelper helper=new MySQLiteHelper(context);
            mDB=helper.getWritableDatabase();
        }
        return instance;
    }

    public void setDBListner(IdbListener listener){
    	this.listener = listener;
    }
    /**插入围栏信息*/
    public  void insertFence(ContentValues values){
        // The ContentValues keys must be the column names fencename and radius; each insert gets a
        // new autoincrement _id.
        mDB.insert(Constants.FENCE_TABLE_NAME, null, values);
    }
    
    /**删除围栏 */
    public  void deleteFence(String fencename){
        // Filters on the fence name, the column of fencelist that a Fence carries.
        mDB.delete(Constants.FENCE_TABLE_NAME, Constants.FENCE_NAME + "=?", new String[]{fencename});
        listener.dbCallBack();
    }
    
    /**是否已经存在围栏*/
    public boolean isExist(String fencename){
        Cursor cursor=mDB.query(Constants.FENCE_TABLE_NAME, null, Constants.FENCE_NAME + "=?",new String[]{fencename}, null, null, null);
        // The table allows duplicate names, so any count above zero means the name exists.
        int count=cursor.getCount();
        cursor.close();
        return count>0;
    }
    
    /**查询围栏信息*/
    public  List<Fence> getFenceList(){
    	List<Fence> list = new ArrayList<Fence>();
		Cursor c = mDB.query(Constants.FENCE_TABLE_NAME, null, null, null, null, null, null);
		while (c.moveToNext())
		{
			String fencename = c.getString(c.getColumnIndex(Constants.FENCE_NAME));
			String redius = c.getString(c.getColumnIndex(Constants.FENCE_REDIUS));
			Fence item = new Fence(fencename,redius);
			list.add(item);
		}
		return list;
    }
    
    public interface IdbListener{
    	void dbCallBack();
    }
}
