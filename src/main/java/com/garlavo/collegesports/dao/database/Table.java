package com.garlavo.collegesports.dao.database;

import android.database.Cursor;

/**
 * Binds a bean type to one table: its name, its creation SQL, its column order, and the
 * conversions between the bean and positional row values.
 */
public interface Table<T> {
    public String getTableName();

    public String createTableSql();

    public String[] getAllColumns();

    public Object[] convertBeanToDBValues(T bean);

    public T convertDBValuesToBean(Cursor cursor);
}
