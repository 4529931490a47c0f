/*
 * Keeps one shared SQLite connection for the app and hands it out by reference count, so nested or
 * overlapping DAO calls all use a single handle. getInstance builds the singleton around an
 * SQLiteOpenHelper. setTables supplies the definitions that the helper's onCreate turns into
 * CREATE statements when the file is first made. Calls to open and close must be paired. execSQL,
 * delete and query use the handle that the first open obtained, and the last close releases it.
 */
package com.garlavo.collegesports.dao.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database, holding the tables set on it. Each DAO call opens it and closes it
 * after; the connection stays open while any call is using it.
 */
public class Database {

    private static final String NAME = "collegesports.db";
    private static final int VERSION = 1;

    /**
     * Created lazily under the class lock in getInstance. Later calls return this instance
     * whatever context they pass.
     */
    private static Database sInstance;

    private final Helper mHelper;
    private List<Table> mTables = new ArrayList<Table>();
    private SQLiteDatabase mDatabase;
    /**
     * Number of open calls not yet matched by a close. mDatabase is non-null only while this is
     * above zero.
     */
    private int mOpenCount;

    private Database(Context context) {
        // Only the application context reaches the helper, so the singleton never keeps the
        // activity or service that first asked for it.
        mHelper = new Helper(context.getApplicationContext());
    }

    public static synchronized Database getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Database(context);
        }
        return sInstance;
    }

    /** The tables the database is created with; set before it is first opened. */
    public void setTables(List<Table> tables) {
        mTables = tables;
    }

    public synchronized void open() {
        // Post-increment means only the call that moves the count from 0 to 1 opens the file. For
        // example, open, open, close, close opens once and closes once.
        if (mOpenCount++ == 0) {
            mDatabase = mHelper.getWritableDatabase();
        }
    }

    public synchronized void close() {
        // The count is checked before it is decremented, so a close with nothing open leaves it at
        // zero instead of going negative.
        if (mOpenCount > 0 && --mOpenCount == 0) {
            mHelper.close();
            mDatabase = null;
        }
    }

    /**
     * execSQL, delete and query all need an open outstanding, since mDatabase is null before the
     * first open and after the last close.
     */
    public synchronized void execSQL(String sql, Object[] bindArgs) {
        mDatabase.execSQL(sql, bindArgs);
    }

    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        return mDatabase.delete(table, whereClause, whereArgs);
    }

    public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    private class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, so tables set after that first
            // creation are not created here.
            for (Table table : mTables) {
                db.execSQL(table.createTableSql());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // there is only one version so far
        }
    }
}
