/*
 * Looks up rows of a table named fence inside a database opened at a path the caller gives.
 * getFence first tries a shortened name, cut before 市 or 县, then falls back to the exact input.
 * getAllFence reads every row.
 */
package com.dralelia.positionshoe.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 围栏数据
 * 
 */
public class CityDB {
	//数据库名
	public static final String FENCE_DB_NAME = "fence.db";
	private static final String FENCE_TABLE_NAME = "fence";
	private SQLiteDatabase db;

	public CityDB(Context context, String path)
	{
		// Opens the database at path and creates it if it is absent; FENCE_DB_NAME is not used
		// here, so the caller picks the file.
		db = context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
	}

	/**
	 * 获取所有围栏信息
	 */
	public List<Fence> getAllFence()
	{
		List<Fence> list = new ArrayList<Fence>();
		Cursor c = db.rawQuery("SELECT * from " + FENCE_TABLE_NAME, null);
		while (c.moveToNext())
		{
			String fencename = c.getString(c.getColumnIndex("fencename"));
			String radius = c.getString(c.getColumnIndex("radius"));
			Fence item = new Fence(fencename,radius);
			list.add(item);
		}
		return list;
	}

	/**
	 * 获取围栏信息
	 */
	public Fence getFence(String fence)
	{
		Fence item;
		// Null or empty input returns null without running a query.
		if(TextUtils.isEmpty(fence)){
			item = null;
		}else{
			//首先用格式化后的名称匹配
			item = getFenceInfo(parseName(fence));
			//如果匹配未果,则用输入的名称匹配
			if(item==null) {
				item = getFenceInfo(fence);
			}
		}

		return item;
	}

	//格式化
	private String parseName(String fence) {
		String name = null;
		// 市 is checked before 县, so "A县B市C" becomes "A县B", while "A县B" becomes "A".
		if(fence.contains("市")){
			//分隔
			String[] subStr = fence.split("市");
			name = subStr[0];
		}else if(fence.contains("县")){
			//分隔
			String[] subStr = fence.split("县");
			name = subStr[0];
		}else{
			name = fence;
		}
		return name;
	}

	//查询匹配结果
	private Fence getFenceInfo(String fence) {
		Cursor c = db.rawQuery("SELECT * from " + FENCE_TABLE_NAME + " where fencename=?", new String[]{fence});
		Fence item = null;
		// Only the first matching row is used; no match gives null, which makes getFence retry
		// with the raw name.
		if (c.moveToFirst())
		{
			String fencename = c.getString(c.getColumnIndex("fencename"));
			String radius = c.getString(c.getColumnIndex("radius"));
			item = new Fence(fencename,radius);
		}
		return item;
	}


}
