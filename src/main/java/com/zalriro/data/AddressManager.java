/*
 * Stores and reads server address rows in the SQLite "addresses" table created by DBOpenHelper.
 * Each method opens a writable database, runs a single insert or query, and closes the database
 * again. The handle goes into the shared db field, which is reassigned on every call. Rows come
 * back as maps keyed by column name, and isExist reports whether the table has any row at all.
 */
package com.zalriro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressManager {

	private DBOpenHelper helper;
	private SQLiteDatabase db;
	
	public AddressManager(Context context){
		helper = new DBOpenHelper(context);
	}
	/**
	 * 保存地址
	 * @param name
	 * @param app_address
	 * @param pay_address 为空时使用 app_address
	 * @return 新记录的行号，失败返回 -1
	 */
	public int saveAddress(String name,String app_address,String pay_address){
		db=helper.getWritableDatabase();
		if(db != null){
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("app_address", app_address);
			// A null pay_address is replaced by app_address so that the NOT NULL pay_address
			// column gets a value. A null name or app_address still makes the insert fail, and the
			// method then returns -1.
			if(pay_address != null){
				values.put("pay_address", pay_address);
			}
			else{
				values.put("pay_address", app_address);
			}
			long rowid = db.insert("addresses", null, values); //生成地址
			db.close();
			// SQLiteDatabase.insert returns -1 on failure, so any result that is not positive ends
			// in the -1 return below.
			if(rowid > 0){
				return (int)rowid;
			}
		}
		return -1;
	}
	
	/**
	 * 获取全部地址
	 * @return
	 */
	public List<Map<String, String>> getAddresses(){
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM addresses", null);
		if(cursor != null){
			// On an empty table, moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned. The id column is never copied into the maps.
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", cursor.getString(cursor.getColumnIndex("name")));
				map.put("app_address", cursor.getString(cursor.getColumnIndex("app_address")));
				map.put("pay_address", cursor.getString(cursor.getColumnIndex("pay_address")));
				list.add(map);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		}
		return list;
	}
	
	/**
	 * 地址数据库表中是否存在记录
	 * @return
	 */
	public boolean isExist(){
		db=helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM addresses", null);
		if(cursor != null){
			cursor.moveToFirst();
			// Only the first row matters here: no row means no address has been seeded or saved.
			if (cursor.isAfterLast()){
				cursor.close();
			    db.close();
			    return false;
			}
			cursor.close();
			db.close();
			return true;
		}
		db.close();
		return false;
	}
}
