/*
 * Serves the collage_templates table through a ContentProvider. The UriMatcher tells the table URI
 * apart from a single-row URI that ends in a numeric id. Each operation turns the match code into
 * a table name, merges an id condition into the caller's selection for single-row URIs, and runs
 * on the helper's database. Writes then notify observers. query registers its cursor for change
 * notifications on the requested URI, so notifications from delete, update and insert can refresh
 * anything watching it.
 */
package com.syrero.android.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.syrero.android.logger.Logger;

public class SyreRoProvider extends ContentProvider {
    private static final String TAG = SyreRoProvider.class.getName();
    /**
     * A string literal is interned, so every instance of this class locks the same object.
     */
    private static final String DB_HELPER_LOCK = "DB_HELPER_LOCK";
    private static final int COLLAGE_TEMPLATES = 1;
    private static final int COLLAGE_TEMPLATES_ID = 2;
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    /**
     * Set from dbHelper in onCreate; every query, insert, update and delete goes through this
     * field.
     */
    private SQLiteOpenHelper dbOpenHelper;

    private SQLiteOpenHelper dbHelper;

    static {
        // The path must equal TABLE_NAME as used in CONTENT_URI; in the second pattern "#" matches
        // only a numeric segment.
        uriMatcher.addURI(CollatroDBConstants.AUTHORITY, "collage_templates",
                COLLAGE_TEMPLATES);
        uriMatcher.addURI(CollatroDBConstants.AUTHORITY,
                "collage_templates/#", COLLAGE_TEMPLATES_ID);
    }

    /**
     * Creates the helper lazily under the lock, so repeated calls on one provider return the same
     * helper.
     */
    public SQLiteOpenHelper getDbHelper(Context context) {
        synchronized(DB_HELPER_LOCK) {
            if (dbHelper == null) {
                this.dbHelper = new CollatroDBHelper(context);
            }
        }

        return this.dbHelper;
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the file only on the first getReadableDatabase or
        // getWritableDatabase call, and that call also runs onCreate or onUpgrade.
        this.dbOpenHelper = getDbHelper(getContext());
        return true;
    }

    private String getTableName(int uriMatch) {
        String table = null;
        switch (uriMatch) {
        case COLLAGE_TEMPLATES:
        // Both match codes resolve to the same table. The single-row URI's id is added to the
        // caller's selection by getSelection and getSelectionArgs.
        case COLLAGE_TEMPLATES_ID:
            table = CollatroDBConstants.CollageTemplateContract.TABLE_NAME;
            break;
        }
        // Returns null for URIs the matcher does not recognize.
        return table;
    }

    /**
     * Only the table URI has a base for building the URIs of inserted rows; other match codes give
     * null.
     */
    private Uri getContentUri(int uriMatch) {
        Uri contentUri = null;
        switch (uriMatch) {
        case COLLAGE_TEMPLATES:
            contentUri = CollatroDBConstants.CollageTemplateContract.CONTENT_URI;
            break;
        }
        return contentUri;
    }

    /**
     * For a single-row URI, DatabaseUtils.concatenateWhere wraps both parts: for example,
     * "is_favorite=1" becomes "(is_favorite=1) AND (_id=?)", while a null or empty selection
     * becomes just "_id=?".
     */
    private String getSelection(int uriMatch, String selection) {
        return uriMatch == COLLAGE_TEMPLATES_ID ? DatabaseUtils.concatenateWhere(selection,
                CollatroDBConstants.CollageTemplateContract.COLUMNS._ID + "=?") : selection;
    }

    /**
     * The id is appended last so that it binds to the final "?"; for example, args ["1"] with
     * .../collage_templates/7 become ["1", "7"].
     */
    private String[] getSelectionArgs(Uri uri, int uriMatch, String[] selectionArgs) {
        return uriMatch == COLLAGE_TEMPLATES_ID ? DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[] { uri.getLastPathSegment() }) : selectionArgs;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriMatch = uriMatcher.match(uri);
        String tableName = getTableName(uriMatch);
        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        int deletedRecords = database.delete(tableName, getSelection(uriMatch, selection),
                getSelectionArgs(uri, uriMatch, selectionArgs));
        // Observers are notified on the URI exactly as requested, whether or not any row was
        // deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return deletedRecords;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriMatch = uriMatcher.match(uri);
        String tableName = getTableName(uriMatch);
        Uri contentUri = getContentUri(uriMatch);

        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        long rowId = database.insert(tableName, null, values);
        // SQLiteDatabase.insert returns -1 on failure, and autoincrement ids start at 1, so a
        // positive id means the row was stored.
        if (rowId > 0) {
            Uri insertedResourceUri = ContentUris.withAppendedId(contentUri,
                    rowId);
            getContext().getContentResolver().notifyChange(
                    insertedResourceUri, null);
            Logger.d(TAG, "insert " + uri.toString() + " => " + rowId);
            return insertedResourceUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        int uriMatch = uriMatcher.match(uri);
        String tableName = getTableName(uriMatch);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tableName);

        SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(database, projection, getSelection(uriMatch, selection),
                getSelectionArgs(uri, uriMatch, selectionArgs), null, null, sortOrder);
        // The cursor watches the requested URI, so notifyChange on that URI from the writes here
        // reaches it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int uriMatch = uriMatcher.match(uri);
        String tableName = getTableName(uriMatch);

        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        int updatedRecords = database.update(tableName, values, getSelection(uriMatch, selection),
                getSelectionArgs(uri, uriMatch, selectionArgs));
        // Notifies on the requested URI even when no rows changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return updatedRecords;
    }
}
