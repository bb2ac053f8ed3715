/*
 * Caches state paper-lottery results in a local SQLite database with two tables: mh_lot_info holds
 * one row per lot code and draw date, and mh_result holds that draw's prize rows, tied to it by
 * the same two columns. A caller stores a draw with insertMHlotInfo, which first wipes any earlier
 * copy, then adds each prize with insertMHresult. checkMhResultExist tells whether prizes are
 * stored, getResultJsonArray rebuilds them in the server's reply shape, and
 * deletePreviousMHResults trims old dates. Every method gets the database through the inner
 * SQLiteOpenHelper, which creates the tables and index on first use.
 */
package com.welveza.skill.snd.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local cache of state paper-lottery results: one row per draw (lot info) and one row per prize
 * of that draw. Draw dates are stored as the server sends them, "yyyy-MM-dd".
 */
public class MHDBHelper {
    private static final String TAG = "MHDBHelper";

    static final String DATABASE_NAME = "MHResultData";
    /**
     * Raising this version makes onUpgrade drop both tables, so every cached result is lost and
     * has to be loaded again.
     */
    static final int DATABASE_VERSION = 1;

    static final String TABLE_LOT_INFO = "mh_lot_info";
    static final String TABLE_RESULT = "mh_result";

    static final String KEY_LOTCODE = "lotcode";
    static final String KEY_LOTNAME = "lotname";
    static final String KEY_DRAWNO = "drawno";
    static final String KEY_DRAWDATE = "drawdate";
    static final String KEY_SERIES = "series";
    static final String KEY_MAX_PRIZE = "max_prize";
    static final String KEY_RESULT_NO = "result_no";
    static final String KEY_PRIZE = "prize";
    static final String KEY_PRIZEAMT = "prizeamt";
    static final String KEY_CHKSERIES = "chkseries";
    static final String KEY_SP_PRIZE_INTERV = "sp_prize_interv";
    static final String KEY_NOOF_SP_PRIZE = "noof_sp_prize";

    /**
     * Lot code plus draw date is the primary key, so the table holds at most one draw per lot code
     * and date; a second insert for the same pair is rejected, which is why insertMHlotInfo
     * deletes first.
     */
    static final String CREATE_LOT_INFO = "create table " + TABLE_LOT_INFO + "("
            + KEY_LOTCODE + " varchar(10) NOT NULL DEFAULT '',"
            + KEY_LOTNAME + " varchar(50) NOT NULL DEFAULT '',"
            + KEY_DRAWNO + " varchar(20) NOT NULL DEFAULT '',"
            + KEY_DRAWDATE + " date NOT NULL DEFAULT '0000-00-00',"
            + KEY_SERIES + " varchar(500) NOT NULL DEFAULT '',"
            + KEY_MAX_PRIZE + " varchar(20) NOT NULL DEFAULT '',"
            + "PRIMARY KEY (" + KEY_LOTCODE + "," + KEY_DRAWDATE + "));";

    /**
     * Prize rows have no key of their own; only lot code and draw date tie them to their draw, and
     * their insertion order (rowid) is the order getResultJsonArray returns them in.
     */
    static final String CREATE_RESULT = "create table " + TABLE_RESULT + "("
            + KEY_LOTCODE + " varchar(10) NOT NULL DEFAULT '',"
            + KEY_DRAWDATE + " date NOT NULL DEFAULT '0000-00-00',"
            + KEY_RESULT_NO + " text NOT NULL DEFAULT '',"
            + KEY_PRIZE + " varchar(20) NOT NULL DEFAULT '',"
            + KEY_PRIZEAMT + " varchar(20) NOT NULL DEFAULT '',"
            + KEY_CHKSERIES + " varchar(5) NOT NULL DEFAULT '0',"
            + KEY_SP_PRIZE_INTERV + " varchar(10) NOT NULL DEFAULT '0',"
            + KEY_NOOF_SP_PRIZE + " varchar(10) NOT NULL DEFAULT '0');";

    private final DatabaseHelper dbHelper;

    public MHDBHelper(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Opening here only makes the helper create or upgrade the database up front, since every
     * method asks the helper for it again anyway.
     */
    public MHDBHelper open() throws SQLException {
        dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /** The helper reopens the database if it was closed in between. */
    private SQLiteDatabase database() {
        return dbHelper.getWritableDatabase();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_LOT_INFO);
            db.execSQL(CREATE_RESULT);
            // The index covers the lot code and draw date pair that every prize count, select and
            // delete filters on.
            db.execSQL("CREATE INDEX mh_result_lot ON " + TABLE_RESULT + " (" + KEY_LOTCODE + "," + KEY_DRAWDATE + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOT_INFO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULT);
            onCreate(db);
        }
    }

    /**
     * Stores one draw. A draw already stored for the lot code and date is replaced together with
     * its prizes, so loading the same result twice keeps one copy.
     */
    public void insertMHlotInfo(String lotcode, String lotname, String drawno, String drawdate,
                                String series, String maxPrize) {
        SQLiteDatabase db = database();
        String[] args = new String[]{lotcode, drawdate};
        // Prizes are removed before the lot row, both matched by the same two arguments, so a
        // reloaded draw leaves neither stale prizes nor a clashing key. Prizes for the new copy
        // must be inserted after this call, or they are deleted here.
        db.delete(TABLE_RESULT, KEY_LOTCODE + "=? AND " + KEY_DRAWDATE + "=?", args);
        db.delete(TABLE_LOT_INFO, KEY_LOTCODE + "=? AND " + KEY_DRAWDATE + "=?", args);

        ContentValues values = new ContentValues();
        values.put(KEY_LOTCODE, lotcode);
        values.put(KEY_LOTNAME, lotname);
        values.put(KEY_DRAWNO, drawno);
        values.put(KEY_DRAWDATE, drawdate);
        values.put(KEY_SERIES, series);
        values.put(KEY_MAX_PRIZE, maxPrize);
        db.insert(TABLE_LOT_INFO, null, values);
    }

    /** Stores one prize of a draw stored with insertMHlotInfo. */
    public void insertMHresult(String lotcode, String drawdate, String resultNo, String prize,
                               String prizeAmt, String chkSeries, String spPrizeInterv, String noofSpPrize) {
        ContentValues values = new ContentValues();
        values.put(KEY_LOTCODE, lotcode);
        values.put(KEY_DRAWDATE, drawdate);
        values.put(KEY_RESULT_NO, resultNo);
        values.put(KEY_PRIZE, prize);
        values.put(KEY_PRIZEAMT, prizeAmt);
        values.put(KEY_CHKSERIES, chkSeries);
        values.put(KEY_SP_PRIZE_INTERV, spPrizeInterv);
        values.put(KEY_NOOF_SP_PRIZE, noofSpPrize);
        // This adds a row without looking for an existing one, so a draw is kept free of repeated
        // prizes only by calling insertMHlotInfo for it first.
        database().insert(TABLE_RESULT, null, values);
    }

    /** True when the draw of the lot code on the "yyyy-MM-dd" date is stored with its prizes. */
    public boolean checkMhResultExist(String lotcode, String drawdate) {
        Cursor cursor = null;
        try {
            cursor = database().rawQuery("SELECT COUNT(*) FROM " + TABLE_RESULT
                    + " WHERE " + KEY_LOTCODE + "=? AND " + KEY_DRAWDATE + "=?", new String[]{lotcode, drawdate});
            // COUNT(*) yields exactly one row, so moveToFirst succeeds; the draw counts as present
            // only when at least one prize row exists, whatever mh_lot_info holds.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    // The cursor's row as a JSON object keyed by the selected columns' names
    private static JSONObject row(Cursor cursor, String[] columns) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < columns.length; i++) {
            // getString(i) reads column i of the select list, so the columns array must be in the
            // same order as the SELECT built from it; every value comes out as a string.
            object.put(columns[i], cursor.getString(i));
        }
        return object;
    }

    /**
     * The stored draw in the form of the server reply: an array of draw objects (lotcode, lotname,
     * drawno, drawdate, series, max_prize, logoimg) each with its result_info prizes. The logo is
     * not stored, so logoimg is empty.
     */
    public JSONArray getResultJsonArray(String lotcode, String drawdate) {
        JSONArray resultArray = new JSONArray();
        Cursor lotCursor = null;
        Cursor resultCursor = null;
        try {
            SQLiteDatabase db = database();
            String[] args = new String[]{lotcode, drawdate};
            String[] lotColumns = {KEY_LOTCODE, KEY_LOTNAME, KEY_DRAWNO, KEY_DRAWDATE, KEY_SERIES, KEY_MAX_PRIZE};
            String[] prizeColumns = {KEY_RESULT_NO, KEY_PRIZE, KEY_PRIZEAMT, KEY_CHKSERIES, KEY_SP_PRIZE_INTERV, KEY_NOOF_SP_PRIZE};
            lotCursor = db.rawQuery("SELECT " + TextUtils.join(",", lotColumns) + " FROM " + TABLE_LOT_INFO
                    + " WHERE " + KEY_LOTCODE + "=? AND " + KEY_DRAWDATE + "=?", args);
            // The primary key allows at most one lot row for these arguments, so this loop runs
            // once or not at all; a draw that is not stored gives an empty array.
            while (lotCursor.moveToNext()) {
                JSONObject lotInfo = row(lotCursor, lotColumns);
                lotInfo.put("logoimg", "");

                JSONArray resultInfo = new JSONArray();
                resultCursor = db.rawQuery("SELECT " + TextUtils.join(",", prizeColumns) + " FROM " + TABLE_RESULT
                        + " WHERE " + KEY_LOTCODE + "=? AND " + KEY_DRAWDATE + "=? ORDER BY rowid", args);
                while (resultCursor.moveToNext()) {
                    resultInfo.put(row(resultCursor, prizeColumns));
                }
                resultCursor.close();
                // Set to null after closing so the finally block does not close the same cursor
                // again.
                resultCursor = null;
                lotInfo.put("result_info", resultInfo);
                resultArray.put(lotInfo);
            }
        } catch (SQLException | JSONException e) {
            // On a database or JSON error the array built up to that point is returned.
            e.printStackTrace();
        } finally {
            if (lotCursor != null)
                lotCursor.close();
            if (resultCursor != null)
                resultCursor.close();
        }
        return resultArray;
    }

    /**
     * Drops draws dated the given number of days ago or earlier (0 drops today and before). A
     * negative number keeps everything.
     */
    public void deletePreviousMHResults(int days) {
        if (days < 0)
            return;
        // The modifier, for example "-3 day" for days = 3, is bound into SQLite's date('now', ?),
        // giving the UTC date three days before today as yyyy-MM-dd. Stored draw dates use the
        // same form, so text comparison with <= orders them correctly.
        String[] args = new String[]{"-" + days + " day"};
        SQLiteDatabase db = database();
        // Only the number of prize rows deleted is logged.
        int deleted = db.delete(TABLE_RESULT, KEY_DRAWDATE + " <= date('now', ?)", args);
        db.delete(TABLE_LOT_INFO, KEY_DRAWDATE + " <= date('now', ?)", args);
        Log.d(TAG, "Deleted old results : " + deleted);
    }
}
