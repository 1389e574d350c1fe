/*
 * Opens a tour's SQLite file read-only in the constructor, if the file exists, and answers queries
 * by taking the table name from the last path segment of the URI. Missing files, open failures and
 * query errors all give the caller null rather than an exception, so each returned cursor must be
 * checked. closeDatabase releases the handle, after which queries return null.
 */
package com.belritix.smartmansions.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.belritix.smartmansions.utils.FileLog;

import java.io.File;

/**
 * Reads the SQLite database of a downloaded tour, {@code <contentPath>/<databaseName>}.
 */
public class MansionsDataProvider {

    private static final String TAG = MansionsDataProvider.class.getSimpleName();

    private SQLiteDatabase mDatabase;

    public MansionsDataProvider(Context context, String contentPath, String databaseName) {
        File file = new File(contentPath, databaseName);
        // A missing path or a directory leaves mDatabase null, and every later query returns null.
        if (file.isFile()) {
            try {
                mDatabase = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
                FileLog.e(TAG, "Cannot open tour database " + file, e);
            }
        }
    }

    /**
     * Rows of the URI's table; null when the tour has no readable database.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (mDatabase == null) {
            return null;
        }
        try {
            // Example: a URI ending in /rooms queries the rooms table. No grouping is applied, and
            // an empty sort order becomes null, so SQLite's default order is used.
            return mDatabase.query(uri.getLastPathSegment(), projection, selection, selectionArgs,
                    null, null, TextUtils.isEmpty(sortOrder) ? null : sortOrder);
        } catch (SQLiteException e) {
            FileLog.e(TAG, "Query failed on " + uri, e);
            return null;
        }
    }

    public void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
            // Clearing the field makes later queries return null and makes a second close a no-op.
            mDatabase = null;
        }
    }
}
