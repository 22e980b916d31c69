/*
 * Opens the app's local SQLite database jmt.db at schema version 1. SQLiteOpenHelper calls
 * onCreate once, when the file does not exist yet, and it creates four tables. onUpgrade runs only
 * when DATABASE_VERSION is raised above the version stored in the file.
 */
package cn.callaren.jmt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "jmt.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		// 第三个参数CursorFactory指定在执行查询时获得一个游标实例的工厂类,设置为null,代表使用系统默认的工厂类
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("=========================创建数据库开始================================");
		// IF NOT EXISTS makes each statement do nothing for a table that is already present.
		db.execSQL("CREATE TABLE IF NOT EXISTS zz_person(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, age INTEGER, info TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS zz_news(_id INTEGER PRIMARY KEY AUTOINCREMENT, _title VARCHAR,_time VARCHAR,_url VARCHAR,_pic VARCHAR,_type VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS zz_tongjiling(_id INTEGER PRIMARY KEY AUTOINCREMENT, _name VARCHAR, _age VARCHAR, _sex VARCHAR,_url VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS zz_weibo(_id INTEGER PRIMARY KEY AUTOINCREMENT, _name VARCHAR, _mark VARCHAR, _url VARCHAR)");
		System.out.println("=========================创建数据库结束================================");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Adds one column to zz_person whatever oldVersion and newVersion are, and leaves the
		// other tables unchanged.
		db.execSQL("ALTER TABLE zz_person ADD COLUMN other STRING");
	}
}
