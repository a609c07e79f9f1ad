package com.tm.monitoring;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.tm.quota.ReportQueue;
import com.tm.signal.SignalHistory;

import java.lang.reflect.Field;

/** Forgets the core's singletons, as a new process would, and stands in for the phone's providers. */
public final class CoreTestSupport {

	/** Stops monitoring (storing its histories) and drops every singleton; files and prefs stay. */
	public static void restart() throws Exception {
		ErrorReporter reporter = ErrorReporter.getInstance();
		if (reporter != null) {
			reporter.stopMonitoring();
		}
		clear(ErrorReporter.class, "instance");
		clear(SignalHistory.class, "instance");
		clear(com.tm.core.UsageStats.class, "instance");
		ReportQueue.drain();
		ErrorReporter.eventLog.drain();
	}

	private static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** SMS or call-log rows in SQLite; SQLiteQueryBuilder wraps the selection as the real ones do. */
	public static final class Provider extends ContentProvider {
		public SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE t (date INTEGER, type INTEGER, duration INTEGER, body TEXT, error_code INTEGER)");
			return true;
		}

		public void add(long date, int type, int duration, String body) {
			ContentValues v = new ContentValues();
			v.put("date", date);
			v.put("type", type);
			v.put("duration", duration);
			v.put("body", body);
			db.insert("t", null, v);
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("t");
			return qb.query(db, cols, sel, args, null, null, order);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			return db.delete("t", sel, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String sel, String[] args) {
			return 0;
		}
	}
}
