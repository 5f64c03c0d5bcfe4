package com.fenbevik.multitodo;

import android.content.Context;

import com.fenbevik.multitodo.db.DBATodo;
import com.fenbevik.multitodo.db.DataTodo;

/**
 * One database change each: opens DBATodo for writing, makes the change and closes it again.
 */
public class DbUtils {

    // Returns the new row id.
    public static long insertItem(Context context, DataTodo data) {
        DBATodo db = new DBATodo(context);
        try {
            db.loadDataBase();
            return db.insert(data);
        } finally {
            db.closeDataBase();
        }
    }

    public static void updateItem(Context context, DataTodo data) {
        DBATodo db = new DBATodo(context);
        try {
            db.loadDataBase();
            db.update(data);
        } finally {
            db.closeDataBase();
        }
    }

    public static void deleteItem(Context context, DataTodo data) {
        DBATodo db = new DBATodo(context);
        try {
            db.loadDataBase();
            db.delete(data);
        } finally {
            db.closeDataBase();
        }
    }

    // Adds one to every row's order, so that a new item can take the top place.
    public static void updateCountUpAll(Context context) {
        DBATodo db = new DBATodo(context);
        try {
            db.loadDataBase();
            db.countUpAll();
        } finally {
            db.closeDataBase();
        }
    }
}
