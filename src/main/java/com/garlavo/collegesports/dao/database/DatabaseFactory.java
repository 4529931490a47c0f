/*
 * Lazily creates one shared Database on the first call and registers the alert and favourite
 * tables on it. Later calls return the same instance and ignore their context.
 */
package com.garlavo.collegesports.dao.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DatabaseFactory {
    private static Database mInstance = null;

    public static Database createDatabase(Context context) {
        if (mInstance == null) {
            mInstance = Database.getInstance(context);
            List<Table> tables = new ArrayList<Table>();
            tables.add(new AlertTable());
            tables.add(new FavouriteTable());
            mInstance.setTables(tables);
        }
        return mInstance;
    }
}
