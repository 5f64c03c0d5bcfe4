package com.fenbevik.multitodo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

public class DBATodo extends DBAdapter {
    private static final String TABLE_NAME = DBHelper.DB_TABLE_NAME;

    public DBATodo(Context _context) {
        super(_context);
    }

    public long insert(DataTodo data) {
        return this.insert(TABLE_NAME, data);
    }

    public long update(DataTodo data) {
        return this.update(TABLE_NAME, data);
    }

    public long delete(DataTodo data) {
        // Deletes by id alone, outside any transaction.
        return super.delete(TABLE_NAME, data.getId());
    }

    public ArrayList<DataTodo> findTitleList() {
        return searchTitles(TABLE_NAME);
    }

    public ArrayList<DataTodo> findTodoList(DataTodo data) {
        return searchTodos(TABLE_NAME, data);
    }

    public void deleteAll() {
        super.deleteAll(TABLE_NAME);
    }

    public ArrayList<DataTodo> search(DataTodo data) {
        return this.search(TABLE_NAME, data);
    }

    protected long insert(String tableName, DataTodo data) {
        long insertedId = 0;

        this.beginTransaction();
        try {

            ContentValues values = new ContentValues();

            // An id of INIT_ID marks an unsaved item, so _id is left out and autoincrement assigns
            // one; any other id, such as 5, is written as given.
            if (data.getId() != DataTodo.INIT_ID) {
                values.put(DBHelper.COLUMN_ID, data.getId());
            }
            values.put(DBHelper.COLUMN_PID, data.getPid());
            values.put(DBHelper.COLUMN_INDEX, data.getIndex());
            values.put(DBHelper.COLUMN_TEXT, data.getText());
            values.put(DBHelper.COLUMN_DATETIME, data.getDatetime());
            values.put(DBHelper.COLUMN_COLOR, data.getColorIndex());
            // The boolean is stored as 1 or 0 in the integer column, which is what searchTitles
            // compares against with editable = 0.
            values.put(DBHelper.COLUMN_EDITABLE, data.isEditable());
            values.put(DBHelper.COLUMN_ORDER, data.getOrder());

            // SQLiteDatabase.insert returns the new row id, or -1 on a SQLite error without
            // throwing; a thrown exception gives 0 through the catch.
            insertedId = helper.database.insert(tableName, null, values);

            // Without this mark, the endTransaction in finally rolls the insert back.
            this.setTransactionSuccessful();

        } catch(Exception e) {
            insertedId = 0;
        } finally {

            this.endTransaction();
        }

        return insertedId;
    }

    protected long update(String tableName, DataTodo data) {
        long updatedRows = 0;

        this.beginTransaction();
        try {
            ContentValues values = new ContentValues();

            // The caller's object is stamped with the current time too, since the timestamp is set
            // on it before being copied into the values.
            data.setDatetime(new Date().getTime()); // 変更を保存される時刻を更新する

            // Only these five columns change; pid and index keep their stored values.
            values.put(DBHelper.COLUMN_TEXT, data.getText());
            values.put(DBHelper.COLUMN_DATETIME, data.getDatetime());
            values.put(DBHelper.COLUMN_COLOR, data.getColorIndex());
            values.put(DBHelper.COLUMN_EDITABLE, data.isEditable());
            values.put(DBHelper.COLUMN_ORDER, data.getOrder());

            String whereclause = DBHelper.COLUMN_ID + " = ?";

            String[] args = { String.valueOf(data.getId())};

            // Returns the count of rows matched by the id, which is 0 when no row has that id.
            updatedRows = helper.database.update(tableName, values, whereclause, args);

            this.setTransactionSuccessful();

        } catch(Exception e) {
            updatedRows = 0;
        } finally {
            this.endTransaction();
        }

        return updatedRows;
    }

    /**
     * Raises every row's order by 1 in one statement across the whole table, so orders 0, 1, 2
     * become 1, 2, 3; it returns 0 whatever happens.
     */
    public long countUpAll() {
        this.beginTransaction();
        try {
            final String sql = "UPDATE " + TABLE_NAME + " SET " +
                                DBHelper.COLUMN_ORDER + " = " + DBHelper.COLUMN_ORDER + " + 1;";
            helper.database.execSQL(sql);

            this.setTransactionSuccessful();

        } catch(Exception e) {

        } finally {

            this.endTransaction();
        }

        return 0;
    }

    public long nextPid() {
        return nextPid(TABLE_NAME);
    }

    /**
     * Returns max(pid) + 1, so a largest pid of 7 gives 8; when only top-level rows with pid -1
     * exist it gives 0, and any exception also gives 0.
     */
    protected long nextPid(String tableName) {
        long ret_id = 0;    // 取得できなかったときは0を返す
        final String sql = "select max(" + DBHelper.COLUMN_PID + ") from " + tableName;

        try {
            Cursor c = helper.database.rawQuery(sql, null);

            c.moveToNext();
            long pid = c.getLong(0);
            ret_id = pid + 1;

            c.close();

        } catch(Exception e) {
        }

        return ret_id;
    }

    protected ArrayList<DataTodo> findAll(String tableName) {
        ArrayList<DataTodo> list = new ArrayList<DataTodo>();

        final String select = "select * from " + tableName;

        // 昇順
        String orderBy = DBHelper.COLUMN_ORDER + " ASC";
        // Rows with equal order fall back to id order, so ties keep a fixed sequence.
        orderBy += ("," + DBHelper.COLUMN_ID + " ASC");

        final String sql = select + " order by " + orderBy + ";";

        try {
            Cursor c = helper.database.rawQuery(sql, null);

            DataTodo data = null;
            while(c.moveToNext()) {
                data = new DataTodo(c.getLong(0), c.getLong(1), c.getLong(2) ,c.getString(3), c.getLong(4), c.getInt(5), c.getInt(6), c.getLong(7));
                list.add(data);
            }

            c.close();

        } catch(Exception e) {
            list.clear();
        }

        return list;
    }

    /**
     * Each of id, pid and index that is above 0 adds a condition, the first joined with " where "
     * and the rest with " and "; id -1, pid 3, index 2 yields where pid = '3' and _index = '2',
     * and a fresh DataTodo, with all three at -1, returns every row.
     */
    protected ArrayList<DataTodo> search(String tableName, DataTodo params) {
        ArrayList<DataTodo> list = new ArrayList<DataTodo>();

        final String select = "select * from " + tableName;

        String keyword = DBHelper.SQL_WORD_WHERE; // 最初は" where "
        String conditions = null;

        String sql = select;
        if(params.getId() > 0) {
            conditions = DBHelper.COLUMN_ID + " = " + "'" + String.valueOf(params.getId()) + "'";
            sql += (keyword + conditions);
            keyword = DBHelper.SQL_WORD_AND;
        }
        if(params.getPid() > 0) {
            conditions = DBHelper.COLUMN_PID + " = " + "'" + String.valueOf(params.getPid()) + "'";
            sql += (keyword + conditions);
            keyword = DBHelper.SQL_WORD_AND;
        }
        if(params.getIndex() > 0) {
            conditions = DBHelper.COLUMN_INDEX + " = " + "'" + String.valueOf(params.getIndex()) + "'";
            sql += (keyword + conditions);
        }

        try {
            Cursor c = helper.database.rawQuery(sql, null);

            DataTodo data = null;
            while(c.moveToNext()) {
                data = new DataTodo(c.getLong(0), c.getLong(1), c.getLong(2) ,c.getString(3), c.getLong(4), c.getInt(5), c.getInt(6), c.getLong(7));
                list.add(data);
            }

            c.close();

        } catch(Exception e) {

            list.clear();
        }

        return list;
    }

    /**
     * Returns top-level rows (pid -1) in order of sort, each with a ninth column counting its
     * child rows whose editable is 0, which is read into childCount; ifnull gives 0 for lists
     * without such rows, and the query names the table directly.
     */
    protected ArrayList<DataTodo> searchTitles(String tableName) {
        ArrayList<DataTodo> list = new ArrayList<DataTodo>();

        String[] lines = new String[] {
            "select t1.*, ifnull(t2.cnt, 0) from todoes t1",
            "left join",
            "(select pid, count(_id) as cnt from todoes where editable = 0 group by pid) as t2",
            "on t1._id = t2.pid where t1.pid = -1",
        };
        final String select = String.join(" ", lines);

        // 昇順
        String orderBy = "t1." + DBHelper.COLUMN_ORDER;
        final String sql = select + " order by " + orderBy;

        try {
            Cursor c = helper.database.rawQuery(sql, null);

            DataTodo data = null;
            while(c.moveToNext()) {
                data = new DataTodo(c.getLong(0), c.getLong(1), c.getLong(2) ,c.getString(3), c.getLong(4), c.getInt(5), c.getInt(6), c.getLong(7), c.getLong(8));
                list.add(data);
            }

            c.close();

        } catch(Exception e) {
            list.clear();
        }

        return list;
    }

    protected ArrayList<DataTodo> searchTodos(String tableName, DataTodo params) {
        ArrayList<DataTodo> list = new ArrayList<DataTodo>();

        String sql = "select * from " + tableName;

        // Selects the children of params, rows whose pid equals params' id, sorted by order alone.
        sql += (DBHelper.SQL_WORD_WHERE + DBHelper.COLUMN_PID + " = " + params.getId());

        // 昇順
        String orderBy = DBHelper.COLUMN_ORDER;
        sql += " order by " + orderBy;

        try {
            Cursor c = helper.database.rawQuery(sql, null);

            DataTodo data = null;
            while(c.moveToNext()) {
                data = new DataTodo(c.getLong(0), c.getLong(1), c.getLong(2) ,c.getString(3), c.getLong(4), c.getInt(5), c.getInt(6), c.getLong(7));
                list.add(data);
            }

            c.close();

        } catch(Exception e) {
            list.clear();
        }

        return list;
    }
}
