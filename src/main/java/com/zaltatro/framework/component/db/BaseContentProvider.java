/*
 * Gives a content provider an SQLite database that subclasses describe by name, version and table
 * create and upgrade steps. onCreate builds the open helper, and the protected open methods return
 * its database handles. The first open triggers onCreateTables or onUpgradeTables as the helper
 * sees fit, so both open methods depend on onCreate having run.
 */
package com.zaltatro.framework.component.db;

import android.content.ContentProvider;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseContentProvider extends ContentProvider {
    protected abstract void onCreateTables(SQLiteDatabase db);
    protected abstract void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);
    protected abstract String getDatabaseName();
    protected abstract int getDatabaseVersion();
    
    private DatabaseHelper dbHelper;
    
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return dbHelper != null;
    }
    
    protected SQLiteDatabase openReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }
    
    protected SQLiteDatabase openWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    // nested helper class
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Runs inside the provider's onCreate, so the subclass must return its name and
            // version without relying on later setup.
            super(context, BaseContentProvider.this.getDatabaseName(), null, getDatabaseVersion());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            onCreateTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgradeTables(db, oldVersion, newVersion);
        }
    }
    
}
