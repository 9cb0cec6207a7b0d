/*
 * Shares one SQLiteOpenHelper across the app and opens its database readable or writable through
 * static methods. Name and version are static fields set only by the constructor, so the lazily
 * built instance uses whatever an earlier constructor call stored. onCreate and onUpgrade do
 * nothing, so this class sets up no schema.
 */
package com.dravedex.guias.alpelupe.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravedex.guias.alpelupe.model.MyApplication;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * If no constructor has run yet, this is 0 and the name is null. SQLiteOpenHelper rejects
     * that, because the version must be at least 1.
     */
    private static int dbVersion;
    private static String dbName;
    private static DatabaseHelper instance = null;

    protected DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
        dbName = name;
        dbVersion = version;
    }

    public static SQLiteDatabase openDatabase(boolean writable) {
        if (writable) {
            return openWritable();
        }
        return openReadable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static SQLiteDatabase openReadable() {
        return getInstance().getReadableDatabase();
    }

    private static SQLiteDatabase openWritable() {
        return getInstance().getWritableDatabase();
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void endTransactionSafely(SQLiteDatabase db) {
        // Ends only an open transaction, so it can sit in a finally block even when the database
        // is null or beginTransaction was never reached.
        if (db != null && db.isOpen() && db.inTransaction()) {
            db.endTransaction();
        }
    }

    /**
     * Errors from the statement are printed and swallowed, so the caller carries on after a failed
     * statement.
     */
    protected void execSafely(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that two threads cannot build two helpers.
     */
    private static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(MyApplication.appContext, dbName, null, dbVersion);
        }
        return instance;
    }
}
