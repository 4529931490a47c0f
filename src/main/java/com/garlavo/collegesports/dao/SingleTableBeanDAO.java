/*
 * Generic base for a DAO backed by one table: a Table supplies the name, the column order and the
 * bean conversions, and a Database runs the SQL. Each protected operation opens the database, runs
 * one statement or query, and closes it in a finally block. Any exception becomes a failure value:
 * false for writes, 0 for deletes and null for finds.
 */
package com.garlavo.collegesports.dao;

import android.database.Cursor;

import com.garlavo.collegesports.dao.database.Database;
import com.garlavo.collegesports.dao.database.Table;

import java.util.ArrayList;
import java.util.List;

public class SingleTableBeanDAO<Bean> {
    private Database mDatabase;
    private Table<Bean> mTable;

    public SingleTableBeanDAO(Database database, Table<Bean> table) {
        mDatabase = database;
        mTable = table;
    }

    protected boolean insertOrUpdateBean(Bean bean) {
        String[] columns = mTable.getAllColumns();
        return insertOrUpdateBean(bean, columns);
    }

    /**
     * Values from convertBeanToDBValues must line up one to one with columnsForInsert. A null
     * array or a length mismatch is thrown and caught below, so the call simply returns false.
     */
    protected boolean insertOrUpdateBean(Bean bean, String[] columnsForInsert) {
        mDatabase.open();
        Boolean result = true;
        try {
            Object[] dbValues = mTable.convertBeanToDBValues(bean);
            if (dbValues == null || dbValues.length != columnsForInsert.length) {
                throw new IllegalArgumentException("The database values should match the SQL statments arguments");
            }
            mDatabase.execSQL(createInsertSQL(columnsForInsert), dbValues);
        } catch (Exception e) {
            result = false;
        } finally {
            mDatabase.close();
        }

        return result.booleanValue();
    }

    /**
     * Builds one placeholder per column. For example, columns A, B, C give REPLACE INTO T (A,B,C)
     * VALUES (?,?,?); the array must be non-empty because columns[0] is read.
     */
    private String createInsertSQL(String[] columns) {
        // REPLACE overwrites an existing row that has the same unique key
        String insertIntoClause = "REPLACE INTO " + mTable.getTableName() + " (" + columns[0];
        String valuesClause = "VALUES (?";
        for (int i = 1; i < columns.length; ++i) {
            insertIntoClause += ("," + columns[i]);
            valuesClause += ",?";
        }
        insertIntoClause += ")";
        valuesClause += ")";
        return insertIntoClause + " " + valuesClause + ";";
    }

    protected int deleteAllBeans() {
        return deleteBeans(null, null);
    }

    /**
     * A null where clause and null args delete every row, which deleteAllBeans relies on; any
     * failure is reported as 0 rows deleted.
     */
    protected int deleteBeans(String whereClause, String[] whereArgs) {
        mDatabase.open();
        int result = 0;
        try {
            result = mDatabase.delete(mTable.getTableName(), whereClause, whereArgs);
        } catch (Exception e) {
            result = 0;
        } finally {
            mDatabase.close();
        }

        return result;
    }

    /**
     * Queries all columns in getAllColumns order, so convertDBValuesToBean can read by index. No
     * match gives an empty list, and any exception gives null.
     */
    protected List<Bean> findBeans(String selection, String[] selectionArgs,
                                   String groupBy, String having, String orderBy) {
        List<Bean> result = new ArrayList<Bean>();
        mDatabase.open();
        Cursor cursor = null;
        try {
            cursor = mDatabase.query(mTable.getTableName(), mTable.getAllColumns(), selection, selectionArgs,
                    groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                result.add(mTable.convertDBValuesToBean(cursor));
            }
        } catch (Exception e) {
            result = null;
        } finally {
            // The cursor is closed before the database, and closeCursor accepts the null cursor
            // left when query throws.
            closeCursor(cursor);
            mDatabase.close();
        }
        return result;
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
