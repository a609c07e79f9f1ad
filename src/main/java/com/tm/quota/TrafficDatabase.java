/*
 * Keeps the monitor's signal samples, daily traffic and usage totals and incident tickets in one
 * SQLite file through Android's open helper. Each save or batch insert runs in a single
 * transaction, so an exception part way through rolls back to the rows stored before. Both traffic
 * tables share the five-column layout built by totalsValues; the sixth column is iType for the
 * history and sim for usage. Tickets round-trip through saveIncidentTickets and
 * loadIncidentTickets, and the loader reads columns by their position in the CREATE statement.
 */
package com.tm.quota;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tm.monitoring.IncidentTicket;
import com.tm.signal.SignalEntity;
import com.tm.tethering.Totals;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The monitor's SQLite store: signal strengths, daily traffic, daily usage and incident tickets.
 * Column order matters where readers take columns by position.
 */
public final class TrafficDatabase extends SQLiteOpenHelper {

    private static final String NAME = "traffic.db";
    /**
     * Raising this runs onUpgrade, which only adds missing tables; tables that already exist keep
     * their old columns.
     */
    private static final int VERSION = 1;

    public TrafficDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * IF NOT EXISTS lets onUpgrade call this again without failing on tables that are already
     * there.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Read by position as SignalEntity(date, type, strength, seconds).
        db.execSQL("CREATE TABLE IF NOT EXISTS SignalStrength (date INTEGER, type INTEGER, strength INTEGER, seconds INTEGER)");
        // Columns 0 to 4 are read by position; iType 1 marks the daily history rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS TotalTraffic (day INTEGER, mobileRx INTEGER, mobileTx INTEGER, wifiRx INTEGER, wifiTx INTEGER, iType INTEGER)");
        // Holds one set of day rows per SIM; saveUsage swaps out the rows of a single sim value.
        db.execSQL("CREATE TABLE IF NOT EXISTS DailyUsage (day INTEGER, mobileRx INTEGER, mobileTx INTEGER, wifiRx INTEGER, wifiTx INTEGER, sim INTEGER)");
        // loadIncidentTickets reads these seven columns by index 0 to 6, so a new column must go
        // at the end.
        db.execSQL("CREATE TABLE IF NOT EXISTS IncidentTickets (id TEXT, timestamp INTEGER, latitude REAL, longitude REAL, cellId INTEGER, status INTEGER, description TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because onCreate skips existing tables, an upgrade adds new tables but changes no
        // columns of old ones.
        onCreate(db);
    }

    public Cursor query(String table, String[] cols, String sel, String[] args, String orderBy) {
        // The caller must close the returned Cursor; grouping is never used.
        return getReadableDatabase().query(table, cols, sel, args, null, null, orderBy);
    }

    /**
     * Inserts all entries in one transaction.
     */
    public void insertSignalStrengths(List<SignalEntity> entries) {
        SQLiteDatabase db = getWritableDatabase();
        // If a loop step throws, endTransaction runs without setTransactionSuccessful and none of
        // the batch is kept.
        db.beginTransaction();
        try {
            for (SignalEntity e : entries) {
                ContentValues v = new ContentValues();
                v.put("date", e.getTimestamp());
                v.put("type", e.getNetworkType());
                v.put("strength", e.getStrength());
                v.put("seconds", e.getSeconds());
                db.insert("SignalStrength", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteSignalStrengthsBefore(long date) {
        // The date is bound as text, but SQLite compares it as a number because the column is
        // declared INTEGER: "1000" removes a row dated 999 and keeps one dated 1000.
        getWritableDatabase().delete("SignalStrength", "date < ?", new String[] { String.valueOf(date) });
    }

    /**
     * Replaces the stored daily history (iType 1) with the given days.
     */
    public void saveDailyTraffic(TreeMap<Integer, Totals> days) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Only iType 1 rows are cleared, so other TotalTraffic rows survive; the inserts then
            // follow TreeMap key order, lowest day first.
            db.delete("TotalTraffic", "iType = ?", new String[] { "1" });
            for (Map.Entry<Integer, Totals> day : days.entrySet()) {
                ContentValues v = totalsValues(day.getKey(), day.getValue());
                v.put("iType", 1);
                db.insert("TotalTraffic", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the stored daily usage of one SIM with the given days.
     */
    public void saveUsage(TreeMap days, int sim) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Rows of other SIMs stay untouched; an empty map just clears this SIM.
            db.delete("DailyUsage", "sim = ?", new String[] { String.valueOf(sim) });
            for (Object o : days.entrySet()) {
                Map.Entry day = (Map.Entry) o;
                // A key that is not an Integer or a value that is not Totals throws
                // ClassCastException, which also rolls back the delete above.
                ContentValues v = totalsValues((Integer) day.getKey(), (Totals) day.getValue());
                v.put("sim", sim);
                db.insert("DailyUsage", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Fills only the five shared columns; each caller adds iType or sim itself.
     */
    private static ContentValues totalsValues(Integer day, Totals t) {
        ContentValues v = new ContentValues();
        v.put("day", day);
        v.put("mobileRx", t.mobileRx);
        v.put("mobileTx", t.mobileTx);
        v.put("wifiRx", t.wifiRx);
        v.put("wifiTx", t.wifiTx);
        return v;
    }

    /**
     * Appends the stored tickets, oldest first.
     */
    public void loadIncidentTickets(List tickets) {
        // A null column list returns every column in table order, which the indices below rely on;
        // rows come sorted by ascending timestamp.
        Cursor c = query("IncidentTickets", null, null, null, "timestamp");
        try {
            // The list is not cleared first, so loading twice into the same list adds each ticket
            // twice.
            while (c.moveToNext()) {
                IncidentTicket t = new IncidentTicket();
                t.setId(c.getString(0));
                t.setTimestamp(c.getLong(1));
                t.setLatitude(c.getDouble(2));
                t.setLongitude(c.getDouble(3));
                t.setCellId(c.getInt(4));
                t.setStatus(c.getInt(5));
                t.setDescription(c.getString(6));
                tickets.add(t);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Replaces all stored tickets with the given ones.
     */
    public void saveIncidentTickets(List tickets) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // An empty list leaves the table empty; a failing insert loop rolls back to the old
            // tickets.
            db.delete("IncidentTickets", null, null);
            for (Object o : tickets) {
                IncidentTicket t = (IncidentTicket) o;
                ContentValues v = new ContentValues();
                v.put("id", t.getId());
                v.put("timestamp", t.getTimestamp());
                v.put("latitude", t.getLatitude());
                v.put("longitude", t.getLongitude());
                v.put("cellId", t.getCellId());
                v.put("status", t.getStatus());
                v.put("description", t.getDescription());
                db.insert("IncidentTickets", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteIncidentTickets() {
        // Runs outside a transaction, so the rows are gone as soon as it returns.
        getWritableDatabase().delete("IncidentTickets", null, null);
    }
}
