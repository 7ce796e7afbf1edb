/*
 * Defines version 1 of the "titans.db" schema. It creates an addresses table seeded with one
 * default row, and a file_down_log table that DownloadFileService uses for per-thread download
 * progress. onUpgrade recreates both tables from scratch.
 */
package com.zalriro.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "titans.db";
	private static final int VERSION = 1;

	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * AddressManager and DownloadFileService both use this constructor, so they share one database
	 * file and one version.
	 */
	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three address columns are NOT NULL, which is why saveAddress has to supply a value
		// for pay_address.
		db.execSQL("CREATE TABLE addresses(id integer primary key autoincrement,"
				+ "name VARCHAR(100) NOT NULL,"
				+ "app_address VARCHAR(100) NOT NULL,"
				+ "pay_address VARCHAR(100) NOT NULL);");
		db.execSQL("INSERT INTO addresses(name,app_address,pay_address)VALUES "
				+ "('生产服务器', 'app.sample-server.example', 'pay.sample-server.example');");
		db.execSQL("CREATE TABLE file_down_log(id integer primary key autoincrement,"
				+ "down_path VARCHAR(100),thread_id INTEGER,down_length INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising VERSION drops every saved address and download log, then reseeds only the
		// default address row.
		db.execSQL("DROP TABLE IF EXISTS addresses");
		db.execSQL("DROP TABLE IF EXISTS file_down_log");
		onCreate(db);
	}

}
