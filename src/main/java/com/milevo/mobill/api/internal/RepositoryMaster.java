/*
 * Holds one process-wide SQLite open helper for the mobill.db file, version 3, created by the
 * first open call. It hands a writable database to each DAO operation, and the operation closes
 * it. All three methods are synchronized on the class.
 */
package com.milevo.mobill.api.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.milevo.mobill.util.Logger;

import java.lang.reflect.Method;

public class RepositoryMaster {
    private static PurchaseLogDbHelper mOpenHelper = null;
    private static final String DB_NAME = "mobill.db";
    private static final int DB_VERSION = 3;

    /**
     * Once mOpenHelper is set, later calls return at once. Opening a writable database here
     * creates or upgrades the file up front.
     */
    public static synchronized void open(Context context) {
        if (mOpenHelper == null) {
            Logger.v("local DB make and open start");
            try {
                mOpenHelper = new PurchaseLogDbHelper(context, DB_NAME, null, DB_VERSION);
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                Logger.d("Database is exists, path = %s", db.getPath());
                close(db);

                // getDatabaseName is looked up by reflection and used only for the log line.
                Class clazz = mOpenHelper.getClass();
                Method method = clazz.getMethod("getDatabaseName");
                String dbName = (String) method.invoke(mOpenHelper);
                Logger.d("Initilize database, dbName = %s", dbName);
            } catch (Exception e) {
                Logger.d("Could not read database name. getDatabaseName() method is available higher API Level 14.");
            }
        }
    }

    /**
     * Returns null until open has run.
     */
    static synchronized SQLiteDatabase getDatabase() {
        return (mOpenHelper == null) ? null : mOpenHelper.getWritableDatabase();
    }

    /**
     * Accepts null and already closed databases without doing anything.
     */
    static synchronized void close(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

}
