/*
 * Opens a per-user SQLite database whose file name is the user id followed by fengyou.db, at
 * schema version 6. onCreate builds ten tables and two unique indexes, each statement in its own
 * try block so that one failure does not stop the rest. Every statement uses IF NOT EXISTS, so
 * onUpgrade can rerun onCreate to add missing tables without touching existing rows, then apply
 * version-specific changes.
 */
package com.jalveren.mahjong.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
	private String dbName = "";

	/**
	 * Example: userId 1024 gives the file 1024fengyou.db, so each user id gets a separate
	 * database; the same name is rebuilt below into dbName.
	 */
	public DatabaseHelper(Context context, int userId) {
		super(context, (new StringBuilder()).append(userId).append(
				"fengyou.db").toString(), null, 6);
		StringBuilder sb = new StringBuilder();
		sb.append(userId);
		sb.append("fengyou.db");
		dbName = sb.toString();
	}

	public final void onCreate(SQLiteDatabase db) {
		try {
			// my_friends has no primary key or unique index, so inserting the same id twice keeps
			// both rows. SQLite does not enforce the VARCHAR lengths here and below.
			String SQL = "CREATE TABLE IF NOT EXISTS my_friends(type INTEGER,id INTEGER,name VARCHAR(32),gender INTEGER,faceId VARCHAR(32),charm INTEGER,prestige INTEGER,attention INTEGER,underwrite VARCHAR(120),state INTEGER)";
			db.execSQL(SQL);
		} catch (Exception exception) {
		}
		try {
			// A time column declared DATATIME gets NUMERIC affinity under SQLite's type-name
			// rules, since the name contains none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or
			// DOUB.
			String SQL = "CREATE TABLE IF NOT EXISTS concerned_me(indexId INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,name VARCHAR(32),faceId VARCHAR(32),gender INTEGER,time DATATIME,flag VARCHAR(16))";
			db.execSQL(SQL);
		} catch (Exception exception) {
		}
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS record_be_demanded(");
			sb.append("id INTEGER,time DATATIME");
			sb.append(")");
			String SQL = sb.toString();
			db.execSQL(SQL);
		} catch (Exception exception) {
		}
		try {
			String SQL = "CREATE TABLE IF NOT EXISTS rank_list(rankType INTEGER,rankNo INTEGER,id INTEGER,name VARCHAR(32),gender INTEGER,faceId VARCHAR(32),riseValue INTEGER,prestige INTEGER,charm INTEGER,underWrite VARCHAR(60))";
			db.execSQL(SQL);
		} catch (Exception exception3) {
		}
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS message_content_cache(");
			sb.append("indexId INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb.append("type INTEGER,");
			sb.append("id INTEGER,");
			sb.append("name VARCHAR(32),");
			sb.append("faceId VARCHAR(32),");
			sb.append("content VARCHAR(280),");
			sb.append("time DATATIME,unread INTEGER,");
			sb.append("mode INTEGER");
			sb.append(")");
			String SQL = sb.toString();
			db.execSQL(SQL);
		} catch (Exception exception) {
		}

		// The unique index on (id,mode) allows at most one message_content_cache row per id and
		// mode pair, so a plain insert of a second such row fails. If duplicates already exist,
		// creating the index fails and the catch swallows the error; onUpgrade deals with that
		// case for version 2.
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ");
			sb.append("index_cache ON ");
			sb.append("message_content_cache");
			sb.append("(id,mode)");
			String SQL = sb.toString();
			db.execSQL(SQL);
		} catch (Exception exception) {
			
		}

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS my_letter(");
			sb.append("indexId INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb.append("id INTEGER,");
			sb.append("name VARCHAR(32),");
			sb.append("faceId VARCHAR(64),");
			sb.append("time DATATIME,");
			sb.append("letter VARCHAR(280),");
			sb.append("direction VARCHAR(16),");
			sb.append("room INTEGER,");
			sb.append("mode INTEGER,");
			sb.append("wager INTEGER,");
			sb.append("tableNum INTEGER,");
			sb.append("minGold INTEGER,");
			sb.append("action INTEGER,");
			sb.append("type INTEGER,");
			sb.append("flag VARCHAR(16)");
			sb.append(")");
			String SQL = sb.toString();
			db.execSQL(SQL);
		} catch (Exception exception1) {
			
		}
		try {
			StringBuilder SQL = new StringBuilder();
			SQL.append("CREATE TABLE IF NOT EXISTS ");
			SQL.append("friend_gift_praise(");
			SQL.append("id INTEGER,");
			SQL.append("name VARCHAR(32),");
			SQL.append("faceId VARCHAR(64),");
			SQL.append("time DATATIEM,");
			SQL.append("type INTEGER,");
			SQL.append("present VARCHAR(32),");
			SQL.append("addCharm INTEGER,");
			SQL.append("isAdded INTEGER,");
			SQL.append("flag VARCHAR(16),");
			SQL.append("beConcern INTEGER");
			SQL.append(")");
			String createSql = SQL.toString();
			db.execSQL(createSql);
		} catch (Exception exception2) {
			
		}
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS demand_gift(");
			sb.append("indexId INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb.append("id INTEGER,");
			sb.append("name VARCHAR(32),");
			sb.append("faceId VARCHAR(64),");
			sb.append("time DATATIME,");
			sb.append("type INTEGER,");
			sb.append("giftId INTEGER,");
			sb.append("giftGold INTEGER,");
			sb.append("giftName VARCHAR(32),");
			sb.append("message VARCHAR(40),");
			sb.append("isSend INTEGER,");
			sb.append("flag VARCHAR(16),");
			sb.append("beConcern INTEGER");
			sb.append(")");
			String createSql = sb.toString();
			db.execSQL(createSql);
		} catch (Exception exception3) {
			
		}
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS my_table_recommend(");
			sb.append("indexId INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb.append("id INTEGER,");
			sb.append("name VARCHAR(32),");
			sb.append("faceId VARCHAR(64),");
			sb.append("time DATATIME,");
			sb.append("room INTEGER,");
			sb.append("mode INTEGER,");
			sb.append("wager INTEGER,");
			sb.append("tableNum INTEGER,");
			sb.append("minGold INTEGER,");
			sb.append("action INTEGER,");
			sb.append("type INTEGER,");
			sb.append("flag VARCHAR(16),");
			sb.append("content VARCHAR(64),");
			// sn is declared BIGINT, which SQLite stores with INTEGER affinity as values of up to
			// 64 bits.
			sb.append("sn BIGINT");
			sb.append(")");
			String createSql = sb.toString();
			db.execSQL(createSql);
		} catch (Exception exception3) {

		}
		// The index is unique on id alone, so my_table_recommend keeps one row per id whatever its
		// mode or room.
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ");
			sb.append("index_table ON ");
			sb.append("my_table_recommend");
			sb.append("(id)");
			String SQL = sb.toString();
			db.execSQL(SQL);
		} catch (Exception exception) {
			
		}
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS group_chat(");
			sb.append("indexId INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb.append("groupname VARCHAR(32),");
			sb.append("userId INTEGER,");
			sb.append("userName VARCHAR(32),");
			sb.append("userFace VARCHAR(32),");
			sb.append("time DATATIME,");
			sb.append("content VARCHAR(280),");
			sb.append("flag VARCHAR(16)");
			sb.append(")");
			String createSql = sb.toString();
			db.execSQL(createSql);
		} catch (Exception exception3) {
			
		}

	}

	/**
	 * Rerunning onCreate first adds any table or index the older schema lacked. The new-version
	 * argument is not read, so every upgrade takes this path.
	 */
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int i) {
		this.onCreate(db);
		// From version 2, the cache is emptied before the index is retried: onCreate's own attempt
		// fails while rows share an (id,mode) pair, and on an empty table the unique index can be
		// created. Cached messages are lost in this step.
		if (oldVersion == 2) {
			// %S upper-cases the argument to MESSAGE_CONTENT_CACHE; SQLite table names are
			// case-insensitive, so the statement targets the same table.
			String s = String.format("DELETE FROM %S",
					"message_content_cache");
			try {
				db.execSQL(s);
			} catch (Exception exception) {

			}

			try {
				s = "CREATE UNIQUE INDEX IF NOT EXISTS index_cache ON message_content_cache(id,mode)";
				db.execSQL(s);
			} catch (Exception exception) {

			}
		}
	}
}
