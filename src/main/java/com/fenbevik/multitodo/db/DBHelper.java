package com.fenbevik.multitodo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    Context context;
    /**
     * Shared open handle: adapters assign it when opening, and onCreate assigns it while
     * getWritableDatabase or getReadableDatabase is running.
     */
    SQLiteDatabase database;

    // columns
    protected static final  String DB_TABLE_NAME            = "todoes";
    protected static final String COLUMN_ID                 = "_id";
    protected static final String COLUMN_PID                = "pid";
    protected static final String COLUMN_INDEX              = "_index";
    protected static final String COLUMN_TEXT               = "name";
    protected static final String COLUMN_DATETIME           = "datetime";
    protected static final String COLUMN_COLOR              = "color";
    protected static final String COLUMN_EDITABLE           = "editable";
    protected static final String COLUMN_ORDER              = "sort";

    // table and database
    private static final String DB_NAME = "komorebitodo";
    private static final int DB_VERSION = 2;
    /**
     * Column order here fixes the positions that DBATodo reads with getLong(0) through getLong(7).
     */
    private static final String SQL_CREATE_TABLE;
    private static final String SQL_DROP_TABLE;

    static {
        SQL_CREATE_TABLE = "create table " + DB_TABLE_NAME + "(" +
                COLUMN_ID + " integer primary key autoincrement," +
                COLUMN_PID + " integer," +
                COLUMN_INDEX + " integer," +
                COLUMN_TEXT + " text," +
                COLUMN_DATETIME + " integer," +
                COLUMN_COLOR + " integer," +
                COLUMN_EDITABLE + " integer," +
                COLUMN_ORDER + " integer)";
        SQL_DROP_TABLE = "drop table if exists " + DB_TABLE_NAME;
    }

    // Others
    protected static final String SQL_WORD_AND = " and ";
    protected static final String SQL_WORD_OR = " or ";
    protected static final String SQL_WORD_WHERE = " where ";

    private static DBHelper dbHelper;
    /**
     * synchronized so two concurrent first calls cannot build two helpers; the context of the
     * first caller is the one kept.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (dbHelper == null)
            dbHelper = new DBHelper(context);
        return dbHelper;
    }

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /* (非 Javadoc)
     * テーブルを作成するメソッド
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
        database = db;
    }

    /* (非 Javadoc)
     * テーブルを再作成するメソッド
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The existing table and its rows are discarded, then the current schema is created empty.
        db.execSQL(SQL_DROP_TABLE);
        db.execSQL(SQL_CREATE_TABLE);
    }


}
