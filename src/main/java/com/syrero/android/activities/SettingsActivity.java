package com.syrero.android.activities;

import android.app.Activity;
import android.os.Bundle;

import com.syrero.android.fragments.SettingsFragment;

/**
 * Hosts SettingsFragment as the whole content of the screen.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the FragmentManager restores the fragment it already holds.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
