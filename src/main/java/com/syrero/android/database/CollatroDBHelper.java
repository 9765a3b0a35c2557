/*
 * Opens collatro.db at DB_VERSION through SQLiteOpenHelper, which calls onCreate for a new file
 * and onUpgrade when the stored version is lower. onCreate replays each version's creation steps
 * in order starting from 1.
 */
package com.syrero.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Helper class to facilitate creation and upgradation of database files.
 */
public class CollatroDBHelper extends SQLiteOpenHelper {
    
    private static final String TAG = CollatroDBHelper.class.getName();

    public CollatroDBHelper(Context context) {
        super(context, CollatroDBConstants.DB_NAME, null,
                CollatroDBConstants.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "CollatroDBHelper onCreate");

        // With DB_VERSION at 1 the loop runs once; case 1 creates the table before its indexes
        // because each index refers to the table.
        for (int i = 1; i <= CollatroDBConstants.DB_VERSION; i++) {
            switch (i) {
                case 1:
                    db.execSQL(CollatroDBConstants.CREATE_TABLE_COLLAGE_TEMPLATES);
                    db.execSQL(CollatroDBConstants.CREATE_ASPECT_INDEX);
                    db.execSQL(CollatroDBConstants.CREATE_FAVORITE_INDEX);
                    db.execSQL(CollatroDBConstants.CREATE_NUM_POLY_INDEX);
                    db.execSQL(CollatroDBConstants.CREATE_TYPE_INDEX);
                    break;
            }
        }
    }

    /**
     * Walks the versions from oldVersion to newVersion; no version has
     * upgrade statements yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        for (int i = oldVersion; i <= newVersion; i++) {
            switch(i) {
            default:
                break;
            }
        }
    }

}
