/*
 * Checks the seeded asset version stored in AppPreferences. When no version has been recorded, it
 * clears the seeded flag and starts SeedStandardTemplateService to seed the standard templates. It
 * never writes ASSET_SEED_VERSION itself.
 */
package com.syrero.android.model;

import android.content.Context;

import com.syrero.android.logger.Logger;
import com.syrero.android.services.SeedStandardTemplateService;

/**
 * Upgrade seeded assets.
 *
 */
public class SeededAssetsVersionManager {

    private static final String TAG = SeededAssetsVersionManager.class.getSimpleName();

    /**
     * The current standard template version.
     */
    public static final int ASSET_SEED_VERSION = 1;

    public void upgrade(Context context) {

        int currentVersion = AppPreferences.getInstance(context).getCurrentSeededVersion();

        // Only 0 triggers seeding; any stored nonzero version, lower than ASSET_SEED_VERSION or
        // not, is left alone.
        if (currentVersion == 0) {
            // The flag is cleared before the service starts, so seeding runs even if it had been
            // marked as done.
            AppPreferences.getInstance(context).setStandardTemplatesSeededToDb(false);
            Logger.d(TAG, "Upgrading From v0 to v1");
            SeedStandardTemplateService.startService(context);
        }
    }
}
