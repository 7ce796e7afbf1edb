/*
 * Keeps per-thread download progress in file_down_log, keyed by download path and thread id.
 * getThreadLog reads the saved lengths, save inserts a first row for each thread, update rewrites
 * those lengths, and delete clears the path once it is finished. Every call opens and closes its
 * own database through DBOpenHelper.
 */
package com.zalriro.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalriro.data.DBOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class DownloadFileService {
	private DBOpenHelper openHelper;

	public DownloadFileService(Context context) {
		openHelper = new DBOpenHelper(context);
	}

	/** 
	 *获取每条线程已经下载的文件长度 
	 * @param path 
	 * @return 
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Integer, Integer> getThreadLog(String path) throws Exception {
		// Returns an empty map when the path has no rows; null is returned only if no database
		// could be opened.
		SQLiteDatabase db = openHelper.getReadableDatabase();
		if (db != null) {
			Cursor cursor = db
					.rawQuery(
							"select thread_id,down_length from file_down_log where down_path=?",
							new String[] { path });
			Map<Integer, Integer> data = new HashMap<Integer, Integer>();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Keys are thread ids and values are downloaded lengths. If duplicate rows
					// exist for a thread, the one read last wins.
					data.put(cursor.getInt(0), cursor.getInt(1));
				}
				cursor.close();
			}
			db.close();
			return data;
		}
		return null;
	}

	/**
	 *保存每条线程已经下载的文件长度 
	 */
	public void save(String path, Map<Integer, Integer> map) throws Exception {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		if (db != null) {
			// The transaction is marked successful only when the map has entries. A null or empty
			// map ends it with nothing committed.
			db.beginTransaction();
			if (map != null && !map.isEmpty()) {
				for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
					// Rows are inserted without checking for existing ones, so saving the same
					// path twice leaves duplicate rows for each thread.
					db.execSQL("insert into file_down_log(down_path,thread_id,down_length)values(?,?,?)",
							new Object[] { path, entry.getKey(),entry.getValue() });

				}
				db.setTransactionSuccessful();
			}
			db.endTransaction();
			db.close();
		}
	}
	/** 
	 *实时更新每条线程已经下载的文件长度 
	 */
	public void update(String path, Map<Integer, Integer> map) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		if (db != null) {
			db.beginTransaction();
			if (map != null && !map.isEmpty()) {
				for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
					// Threads without an inserted row match nothing, so save must run before
					// update for those lengths to be stored.
					db.execSQL("update file_down_log set down_length=? where down_path=? and thread_id=?",
							new Object[] { entry.getValue(),path, entry.getKey() });
				}
				db.setTransactionSuccessful();
			}
			db.endTransaction();
			db.close();
		}
	}

	/** 
	 * 当文件下载完成后，删除对应下载的记录 
	 * @param path 
	 */
	public void delete(String path) throws Exception {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("delete from file_down_log where down_path=?",new Object[] {path});
		db.close();
	}
}
