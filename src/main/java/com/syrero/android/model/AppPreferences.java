/*
 * Lazily creates one process-wide instance that reads and writes two values in a private
 * SharedPreferences file: whether the standard templates have been seeded into the database, and
 * the asset version last seeded. The first getInstance call opens the preferences and stores them
 * in a static field, which every instance method reads through getSharedPrefs. Both setters write
 * with commit(), so each value is stored synchronously on the calling thread before the setter
 * returns.
 */
package com.syrero.android.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Similar to a singleton approach.
 */
public class AppPreferences {

    private static final String PREFS_NAME = "SyreRoPreferences";

    private static final String KEY_STANDARD_SEEDED_TO_DB = "standardTemplateSeededToDb";
    private static final String KEY_SEEDED_ASSET_VERSION = "seededAssetVersionNumber";

    /**
     * Static and set once inside the lock, before sInstance.
     */
    private static SharedPreferences sSharedPrefs;

    private static volatile AppPreferences sInstance = null;

    private AppPreferences() {
    }

    public static final AppPreferences getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppPreferences.class) {
                if (sInstance == null) {
                    if (sSharedPrefs == null) {
                        // The application context keeps this static field from holding on to the
                        // caller's Activity or other short-lived context.
                        sSharedPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    }
                    // Published last, so a thread that sees the instance sees the preferences too.
                    sInstance = new AppPreferences();
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences getSharedPrefs() {
        return sSharedPrefs;
    }

    public boolean areStandardTemplatesSeededToDb() {
        return getSharedPrefs().getBoolean(KEY_STANDARD_SEEDED_TO_DB, false);
    }

    public void setStandardTemplatesSeededToDb(boolean seeded) {
        getSharedPrefs().edit().putBoolean(KEY_STANDARD_SEEDED_TO_DB, seeded).commit();
    }

    public int getCurrentSeededVersion() {
        // Returns 0 when nothing has been stored yet; SeededAssetsVersionManager treats 0 as
        // needing a fresh seed.
        return getSharedPrefs().getInt(KEY_SEEDED_ASSET_VERSION, 0);
    }

    public void setAssetSeededVersion(int version) {
        getSharedPrefs().edit().putInt(KEY_SEEDED_ASSET_VERSION, version).commit();
    }


}
