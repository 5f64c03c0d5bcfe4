/*
 * Base for table access: every instance wraps the one process-wide DBHelper, so the open, close
 * and transaction methods all act on the shared helper.database handle. The transaction methods do
 * nothing while that handle is null, but the delete methods use it directly, so a database must be
 * opened first. Closing through one adapter closes the handle that every other adapter uses.
 */
package com.fenbevik.multitodo.db;

import android.content.Context;

public class DBAdapter {

    DBHelper helper;
    Context context;

    public DBAdapter(Context context) {
        this.context = context;
        helper = DBHelper.getInstance(this.context);
    }

    public void loadDataBase() {
        // A writable handle, needed before insert, update or delete.
        helper.database = helper.getWritableDatabase();
    }

    public void readDataBase() {
        helper.database = helper.getReadableDatabase();
    }

    public void closeDataBase() {
        if(helper.database != null) {
            helper.database.close();
        }
    }

    public void beginTransaction() {
        if(helper.database != null) {
            helper.database.beginTransaction();
        }
    }

    public void setTransactionSuccessful() {
        if(helper.database != null) {
            helper.database.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if(helper.database != null) {
            helper.database.endTransaction();
        }
    }

    /**
     * Returns the number of rows removed, 0 when no row has that id.
     */
    public long delete(String tableName, long id) {
        String where = DBHelper.COLUMN_ID + " = " + id;
        return helper.database.delete(tableName, where, null);
    }

    public long delete(String tableName, long id, long index) {
        String where = DBHelper.COLUMN_ID + " = " + id +
                DBHelper.SQL_WORD_AND + DBHelper.COLUMN_INDEX + " = " + index;
        return helper.database.delete(tableName , where, null);
    }

    public void deleteAll(String tableName) {
        helper.database.execSQL("delete from " + tableName + ";");
    }
}
