package com.tm.monitoring;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tm.quota.PeriodUtil;
import com.tm.quota.StringUtil;
import com.tm.quota.TrafficDatabase;

import java.util.ArrayList;

/**
 * Counter rows (type, subtype, timestamp, count) in a table of the traffic database. A row
 * recorded again under the same type, subtype and timestamp replaces the earlier one, so a
 * cumulative counter can be recorded as often as it changes.
 */
public final class CounterStore {
	private final TrafficDatabase	database;
	private boolean					created;

	CounterStore(TrafficDatabase database) {
		this.database = database;
	}

	private SQLiteDatabase open() {
		SQLiteDatabase db = database.getWritableDatabase();
		if (!created) {
			db.execSQL("CREATE TABLE IF NOT EXISTS Counters (type INTEGER, subtype INTEGER, timestamp INTEGER,"
					+ " count INTEGER, PRIMARY KEY (type, subtype, timestamp))");
			created = true;
		}
		return db;
	}

	public final void record(SmsCounter counter) {
		ContentValues values = new ContentValues();
		values.put("type", counter.type);
		values.put("subtype", counter.subtype);
		values.put("timestamp", counter.timestamp);
		values.put("count", counter.count);
		open().insertWithOnConflict("Counters", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Sum of the counts of the given types with this subtype, timestamped in [from, to).
	 */
	public final int count(long from, long to, int[] types, int subtype) {
		return (int) sum(from, to, types, new int[] { subtype });
	}

	/**
	 * One {dayStart, sum} row per day from the day of from up to to, days without counts
	 * included, so a 31-day range gives 31 rows.
	 */
	public final long[][] query(long from, long to, int[] types, int[] subtypes) {
		ArrayList<long[]> rows = new ArrayList<long[]>();
		for (long day = StringUtil.startOfDay(from); day < to; day = PeriodUtil.addDays(day, 1)) {
			long end = Math.min(to, PeriodUtil.addDays(day, 1));
			rows.add(new long[] { day, sum(Math.max(from, day), end, types, subtypes) });
		}
		return rows.toArray(new long[rows.size()][]);
	}

	final void clear() {
		open().delete("Counters", null, null);
	}

	private long sum(long from, long to, int[] types, int[] subtypes) {
		String[] args = new String[2 + types.length + subtypes.length];
		args[0] = String.valueOf(from);
		args[1] = String.valueOf(to);
		for (int i = 0; i < types.length; i++) {
			args[2 + i] = String.valueOf(types[i]);
		}
		for (int i = 0; i < subtypes.length; i++) {
			args[2 + types.length + i] = String.valueOf(subtypes[i]);
		}
		Cursor cursor = open().rawQuery("SELECT SUM(count) FROM Counters WHERE timestamp >= ? AND timestamp < ?"
				+ " AND type IN (" + placeholders(types.length) + ") AND subtype IN ("
				+ placeholders(subtypes.length) + ")", args);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private static String placeholders(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}
}
