/*
 * Keeps HTTP cookies in a private SQLite table behind one shared, lazily opened instance.
 * getInstance opens the file, recreating it if it cannot be opened, and builds the table when the
 * stored schema version differs. Writes pass each cookie through a CookieDispatcher, and queries
 * turn rows back into BasicClientCookie objects. Every database call runs under one static lock.
 * If opening fails, the instance keeps a null database, so inserts return false, deletes return 0
 * and queries return null from then on.
 */
package com.garlavo.common.connection.cookie;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.garlavo.common.util.SQLiteUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public final class SQLiteCookieDatabase {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "garlavo_library_cookie.db";

    /**
     * Log tag used for every error and warning written by this class.
     */
    private static final String TAG = "SQLiteCookieDatabase";
    /**
     * Must equal the number of placeholders in SQL_REPLACE_INTO and the slots filled by
     * fillInsertArguments.
     */
    private static final int INSERT_ARGUMENTS_COUNT = 9;
    /**
     * Static lock that serializes every query, insert and delete on the shared connection.
     */
    private static final Object LOCK = new Object();

    private static final String TABLE_NAME = "CookieCache";

    // name and domain together are unique.
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_DOMAIN = "domain";
    private static final String COLUMN_PATH = "path";
    private static final String COLUMN_VALUE = "value";
    private static final String COLUMN_COMMENT = "comment";
    private static final String COLUMN_SECURE = "secure";
    private static final String COLUMN_PERSISTENT = "persistent";
    private static final String COLUMN_VERSION = "version";
    private static final String COLUMN_EXPIRATION = "expiration";

    /**
     * Selects every column except persistent, so ColumnIndexes and generateCookie never read that
     * flag back.
     */
    private static final String SQL_QUERY_PREFIX = "SELECT " + COLUMN_NAME + ',' + COLUMN_DOMAIN
            + ',' + COLUMN_PATH + ',' + COLUMN_VALUE + ',' + COLUMN_COMMENT + ',' + COLUMN_SECURE
            + ',' + COLUMN_VERSION + ',' + COLUMN_EXPIRATION + " FROM " + TABLE_NAME;

    /**
     * Matches only rows whose domain equals the argument, with no parent-domain or wildcard
     * matching.
     */
    private static final String SQL_QUERY_EXACT = SQL_QUERY_PREFIX + " WHERE " + COLUMN_DOMAIN
            + "=?;";

    /**
     * With the UNIQUE (name, domain) constraint, a cookie with the same name and domain replaces
     * the stored row even if its path differs.
     */
    private static final String SQL_REPLACE_INTO = "REPLACE INTO " + TABLE_NAME + " ("
            + COLUMN_NAME + ',' + COLUMN_DOMAIN + ',' + COLUMN_PATH + ',' + COLUMN_VALUE + ','
            + COLUMN_COMMENT + ',' + COLUMN_SECURE + ',' + COLUMN_PERSISTENT + ',' + COLUMN_VERSION
            + ',' + COLUMN_EXPIRATION + ") VALUES (?,?,?,?,?,?,?,?,?);";

    /**
     * Rows whose expiration is negative, which includes the column default of -1, are never
     * removed by this clause.
     */
    private static final String WHERE_CLAUSE_EXPIRED = COLUMN_EXPIRATION + " >= 0 AND "
            + COLUMN_EXPIRATION + " <= ?;";

    /**
     * Used by clear(false) to drop only the rows that were not stored as persistent.
     */
    private static final String WHERE_CLAUSE_EXCEPT_PERSISTENT = COLUMN_PERSISTENT + " == " + SQLiteUtil.formatBoolean(false)+';';

    /**
     * Set before the database is opened, so a failed open is not retried on later calls.
     */
    private static SQLiteCookieDatabase sInstance;

    /**
     * Null when opening failed; each public method checks it before touching the database.
     */
    private SQLiteDatabase mDatabase;

    private SQLiteCookieDatabase() {
    }

    /**
     * Synchronized so that only one instance is created and opened. A stored version of 0, as in a
     * new file, makes upgrade create the table without dropping anything. Any other mismatch drops
     * the old table. The upgrade runs in a transaction so that a failure rolls back to the
     * previous schema.
     */
    public static synchronized SQLiteCookieDatabase getInstance(Context context) {
        SQLiteCookieDatabase instance = sInstance;
        if (instance == null) {
            instance = new SQLiteCookieDatabase();
            sInstance = instance;

            try {
                instance.mDatabase = open(context);
            } catch (SQLiteException e) {
                Log.e(TAG, "Failed to open cookie database.", e);
            }

            if (instance.mDatabase != null) {
                if (instance.mDatabase.getVersion() != DATABASE_VERSION) {
                    instance.mDatabase.beginTransaction();
                    try {
                        upgrade(instance.mDatabase);
                        instance.mDatabase.setTransactionSuccessful();
                    } finally {
                        endTransactionQuietly(instance.mDatabase);
                    }
                }
                instance.mDatabase.setLockingEnabled(false);
            }
        }
        return instance;
    }

    /**
     * Returns every stored cookie, or null when the table is empty or the query fails.
     */
    public ArrayList<Cookie> query() {
        return query(null);
    }

    public ArrayList<Cookie> query(final String domain) {
        return query(domain, null);
    }

    /**
     * Builds a WHERE clause from whichever filters are present after formatting, so blank or null
     * arguments mean no filter. For "a.b.c" the domain part is "(domain IN (?, ?, ?))" with ".c",
     * ".b.c" and "a.b.c". For ".b.c", "domain GLOB '*' || ?" is added first, so "x.b.c" also
     * matches. The loop stops before index 0, so a leading dot adds no extra argument.
     */
    public ArrayList<Cookie> query(final String domain, final String path) {
        String sql = SQL_QUERY_PREFIX;

        final String formattedDomain = formatDomain(domain);
        final boolean hasDomain = formattedDomain != null;

        final String formattedPath = formatPath(path);
        final boolean hasPath = formattedPath != null;

        String[] arguments = null;

        if (hasDomain || hasPath) {
            ArrayList<String> argumentList = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder(100);
            stringBuilder.append(" WHERE ");

            if (hasDomain) {
                stringBuilder.append('(');
                // formatDomain never returns an empty string, so charAt(0) is safe here.
                if (formattedDomain.charAt(0) == '.') {
                    stringBuilder.append(COLUMN_DOMAIN).append(" GLOB '*' || ? OR ");
                    argumentList.add(formattedDomain);
                }
                stringBuilder.append(COLUMN_DOMAIN).append(" IN (");
                // Every parent domain, e.g. ".b.c" and ".c" for "a.b.c".
                for (int i = formattedDomain.length() - 1; i > 0; --i) {
                    if (formattedDomain.charAt(i) == '.') {
                        stringBuilder.append("?, ");
                        argumentList.add(formattedDomain.substring(i));
                    }
                }
                stringBuilder.append("?))");
                argumentList.add(formattedDomain);
            }

            if (hasDomain && hasPath) {
                stringBuilder.append(" AND ");
            }

            if (hasPath) {
                // Reverses the usual GLOB order: the request path is the subject and the stored
                // path plus '*' is the pattern. Stored "/a" therefore matches request "/a/b/". A
                // NULL stored path makes the pattern NULL, so that row is left out.
                stringBuilder.append("? GLOB ").append(COLUMN_PATH).append(" || '*'");
                argumentList.add(formattedPath);
            }

            arguments = argumentList.toArray(new String[argumentList.size()]);
            sql += stringBuilder.toString();
        }
        // The trailing semicolon is appended in every case, filtered or not.
        sql += ";";
        return rawQuery(sql, arguments);
    }

    /**
     * Lower-cases and trims the domain the same way insert does, so lookups match stored rows.
     */
    public ArrayList<Cookie> queryExactly(final String domain) {
        return rawQuery(SQL_QUERY_EXACT, new String[]{formatDomain(domain)});
    }

    /**
     * Returns true only when a row was written. A null or expired cookie, a WASTE result or a
     * missing database all return false. With no dispatcher the cookie is stored as temporary.
     */
    public boolean insert(final Cookie cookie, final CookieDispatcher cookieDispatcher) {
        boolean res = false;
        if (cookie != null && !cookie.isExpired(new Date())) {
            int type = applyDispatcher(cookie, cookieDispatcher);
            if (type != CookieDispatcher.DISPATCH_TYPE_WASTE && mDatabase != null) {
                Object[] arguments = new Object[INSERT_ARGUMENTS_COUNT];
                fillInsertArguments(arguments, cookie, type);
                synchronized (LOCK) {
                    try {
                        mDatabase.execSQL(SQL_REPLACE_INTO, arguments);
                        res = true;
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to insert cookie.", e);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Writes every kept cookie in one transaction. The transaction starts lazily, so a collection
     * whose cookies are all expired or wasted touches nothing and returns false. If any write
     * throws, the transaction is never marked successful, and ending it rolls back every row this
     * call wrote.
     */
    public boolean insert(final Collection<Cookie> cookies,
                          final CookieDispatcher cookieDispatcher) {
        boolean res = false;
        if (cookies != null && !cookies.isEmpty() && mDatabase != null) {
            // One argument array is reused for every cookie; fillInsertArguments overwrites all
            // nine slots each time.
            Object[] arguments = new Object[INSERT_ARGUMENTS_COUNT];
            synchronized (LOCK) {
                boolean transactionStarted = false;
                // A single timestamp is taken so that every cookie in the batch is judged expired
                // against the same moment.
                Date current = new Date();
                try {
                    for (Cookie cookie : cookies) {
                        if (!cookie.isExpired(current)) {
                            int type = applyDispatcher(cookie, cookieDispatcher);
                            if (type != CookieDispatcher.DISPATCH_TYPE_WASTE) {
                                if (!transactionStarted) {
                                    transactionStarted = true;
                                    mDatabase.beginTransaction();
                                }
                                fillInsertArguments(arguments, cookie, type);
                                mDatabase.execSQL(SQL_REPLACE_INTO, arguments);
                            }
                        }
                    }
                    if (transactionStarted) {
                        mDatabase.setTransactionSuccessful();
                        res = true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to insert cookies.", e);
                } finally {
                    // Guarded by the flag so that endTransaction is never called when
                    // beginTransaction was not reached.
                    if (transactionStarted) {
                        endTransactionQuietly(mDatabase);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Returns the number of rows deleted. It returns 0 when the formatted date is negative, when
     * there is no database, or when the delete fails.
     */
    public int deleteExpired(final Date current) {
        int count = 0;
        int date = SQLiteUtil.formatDate(current);
        if (date >= 0 && mDatabase != null) {
            synchronized (LOCK) {
                try {
                    count = mDatabase.delete(TABLE_NAME, WHERE_CLAUSE_EXPIRED,
                            new String[]{String.valueOf(date)});
                } catch (Exception e) {
                    Log.e(TAG, "Failed to delete expired cookies.", e);
                }
            }
        }
        return count;
    }

    /**
     * When all is true, the null where clause deletes every row. Otherwise only non-persistent
     * rows are removed.
     */
    public void clear(final boolean all) {
        if (mDatabase != null) {
            synchronized (LOCK) {
                try {
                    mDatabase.delete(TABLE_NAME, all ? null : WHERE_CLAUSE_EXCEPT_PERSISTENT, null);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to delete cookies.", e);
                }
            }
        }
    }

    /**
     * Returns null rather than an empty list when there is no database, no row matches or the
     * query throws. The cursor is closed in every case.
     */
    private ArrayList<Cookie> rawQuery(final String sql, final String[] arguments) {
        ArrayList<Cookie> result = null;
        if (mDatabase != null) {
            synchronized (LOCK) {
                Cursor cursor = null;
                try {
                    cursor = mDatabase.rawQuery(sql, arguments);
                    if (cursor.moveToFirst()) {
                        result = new ArrayList<>();
                        // Column positions are looked up once per query instead of once per row.
                        ColumnIndexes indexes = new ColumnIndexes(cursor);
                        do {
                            result.add(generateCookie(cursor, indexes));
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to query cookie.", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return result;
    }


    /**
     * If the first open throws, the database file is deleted and opened once more, discarding all
     * stored cookies. If the delete fails, the original exception is thrown and getInstance logs
     * it.
     */
    private static SQLiteDatabase open(Context context) throws SQLiteException {
        SQLiteDatabase result;
        try {
            // Try open normal.
            result = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        } catch (SQLiteException e) {
            // If open failed, and deleted database file successfully, try to open once again.
            if (context.deleteDatabase(DATABASE_NAME)) {
                result = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            } else {
                // If it can not be deleted, give up.
                throw e;
            }
        }
        if (result == null) {
            throw new SQLiteException("Instance of database is null.");
        }
        return result;
    }

    /**
     * Always ends by creating the table and stamping DATABASE_VERSION, so the caller must have
     * dropped any existing table first or be at version 0. Here that drop happens inside this
     * method for any nonzero version.
     */
    private static void upgrade(SQLiteDatabase database) throws SQLiteException {
        StringBuilder stringBuilder = new StringBuilder(251);
        final int version = database.getVersion();
        if (version != 0) {
            stringBuilder.append("Upgrading database from version ").append(version).append(" to ")
                    .append(DATABASE_VERSION).append(", which will destroy all old data.");
            Log.w(TAG, stringBuilder.toString());
            stringBuilder.setLength(0);
            stringBuilder.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(';');
            database.execSQL(stringBuilder.toString());
            stringBuilder.setLength(0);
        }
        stringBuilder.append("CREATE TABLE ").append(TABLE_NAME).append("(").append(COLUMN_NAME)
                .append(" TEXT NOT NULL,")
                .append(COLUMN_DOMAIN).append(" TEXT,")
                .append(COLUMN_PATH).append(" TEXT,")
                .append(COLUMN_VALUE).append(" TEXT,")
                .append(COLUMN_COMMENT).append(" TEXT,")
                .append(COLUMN_SECURE).append(" TINYINT DEFAULT '")
                .append(SQLiteUtil.formatBoolean(false)).append("',")
                .append(COLUMN_PERSISTENT).append(" TINYINT DEFAULT '")
                .append(SQLiteUtil.formatBoolean(false)).append("',")
                .append(COLUMN_VERSION).append(" INTEGER DEFAULT '0',")
                .append(COLUMN_EXPIRATION).append(" INTEGER DEFAULT '-1',").append(" UNIQUE").append(" (")
                .append(COLUMN_NAME).append(',').append(COLUMN_DOMAIN)
                .append(") ON CONFLICT REPLACE);");
        database.execSQL(stringBuilder.toString());
        database.setVersion(DATABASE_VERSION);
    }

    /**
     * NEVER INVOKE THIS METHOD OUTSIDE.
     *
     * @return A new instance of {@link BasicClientCookie}.
     */
    private static Cookie generateCookie(Cursor cursor, ColumnIndexes indexes) {
        BasicClientCookie cookie = new BasicClientCookie(cursor.getString(indexes.nameIndex),
                cursor.getString(indexes.valueIndex));
        cookie.setDomain(cursor.getString(indexes.domainIndex));
        cookie.setPath(cursor.getString(indexes.pathIndex));
        cookie.setComment(cursor.getString(indexes.commentIndex));
        cookie.setVersion(cursor.getInt(indexes.versionIndex));
        cookie.setSecure(SQLiteUtil.parseBoolean(cursor.getInt(indexes.secureIndex)));
        cookie.setExpiryDate(SQLiteUtil.parseDate(cursor.getInt(indexes.expirationIndex)));
        return cookie;
    }

    /**
     * Fill arguments for inserting.<br/> The order of arguments must match the columns of
     * SQL_REPLACE_INTO.
     */
    private static void fillInsertArguments(Object[] arguments, Cookie cookie, int type) {
        // Domain goes through formatDomain so that stored domains are trimmed and lower-cased like
        // query arguments.
        arguments[0] = cookie.getName();
        arguments[1] = formatDomain(cookie.getDomain());
        arguments[2] = cookie.getPath();
        arguments[3] = cookie.getValue();
        arguments[4] = cookie.getComment();
        arguments[5] = SQLiteUtil.formatBoolean(cookie.isSecure());
        // The persistent flag comes from the dispatch type, not from the cookie itself.
        arguments[6] = SQLiteUtil.formatBoolean(parsePersistent(type));
        arguments[7] = cookie.getVersion();
        arguments[8] = SQLiteUtil.formatDate(cookie.getExpiryDate());
    }

    /**
     * Checks inTransaction so that a call after a failed beginTransaction does not throw. Errors
     * from endTransaction are logged and swallowed.
     */
    private static void endTransactionQuietly(SQLiteDatabase database) {
        if (database != null && database.inTransaction()) {
            try {
                database.endTransaction();
            } catch (Exception e) {
                Log.e(TAG, "Failed to end transaction during inserting.", e);
            }
        }
    }

    /**
     * A null dispatcher maps every cookie to TEMPORARY, so nothing is wasted or marked persistent.
     */
    private static int applyDispatcher(final Cookie cookie,
                                       final CookieDispatcher cookieDispatcher) {
        return cookieDispatcher == null ? CookieDispatcher.DISPATCH_TYPE_TEMPORARY :
                cookieDispatcher.dispatch(cookie);
    }

    /**
     * Trims the path and ensures a trailing slash, for example " /a " becomes "/a/" and "/" stays
     * "/". A null or blank path returns null, meaning no path filter.
     */
    private static String formatPath(final String path) {
        if (path == null) {
            return null;
        }
        final String trimmed = path.trim();
        final int length = trimmed.length();
        return length == 0 ? null
                : (trimmed.charAt(length - 1) != '/' ? (trimmed + "/") : trimmed);
    }

    /**
     * Trims and lower-cases with Locale.US so that case mapping does not depend on the device
     * locale. A null or blank domain returns null.
     */
    private static String formatDomain(final String domain) {
        String s;
        if (domain != null) {
            s = domain.trim();
            if (s.length() == 0) {
                s = null;
            } else {
                s = s.toLowerCase(Locale.US);
            }
        } else {
            s = null;
        }
        return s;
    }

    private static boolean parsePersistent(final int type) {
        return type == CookieDispatcher.DISPATCH_TYPE_PERSISTENT;
    }

    /**
     * Holds cursor column positions for the columns selected by SQL_QUERY_PREFIX. A column missing
     * from the cursor would give -1.
     */
    private static final class ColumnIndexes {
        private final int nameIndex;
        private final int domainIndex;
        private final int pathIndex;
        private final int valueIndex;
        private final int commentIndex;
        private final int secureIndex;
        private final int versionIndex;
        private final int expirationIndex;

        ColumnIndexes(Cursor cursor) {
            nameIndex = cursor.getColumnIndex(COLUMN_NAME);
            domainIndex = cursor.getColumnIndex(COLUMN_DOMAIN);
            pathIndex = cursor.getColumnIndex(COLUMN_PATH);
            valueIndex = cursor.getColumnIndex(COLUMN_VALUE);
            commentIndex = cursor.getColumnIndex(COLUMN_COMMENT);
            secureIndex = cursor.getColumnIndex(COLUMN_SECURE);
            versionIndex = cursor.getColumnIndex(COLUMN_VERSION);
            expirationIndex = cursor.getColumnIndex(COLUMN_EXPIRATION);
        }
    }
}
