/*
 * Builds the settings screen from an XML preference resource and fills in two summaries: the
 * collage storage directory taken from the application, and the app version read from the
 * PackageManager. Click handlers send one Crashlytics report of logs, or pass feedback, sharing
 * and rating requests on to FeedBackShareUtils.
 */
package com.syrero.android.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.syrero.android.SyreRoApplication;
import com.syrero.android.FeedBackShareUtils;
import com.syrero.android.R;
import com.syrero.android.utils.SendLogsException;
import com.crashlytics.android.Crashlytics;

public class SettingsFragment extends PreferenceFragment {

    String pathToSavedCollages;

    // Logs are reported at most once per fragment instance
    boolean mAreLogsAlreadySent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        // The application object must be a SyreRoApplication, or this cast throws. Its root
        // directory is shown as the storage preference's summary.
        pathToSavedCollages = ((SyreRoApplication)getActivity().getApplication()).getRootDirectory();

        findPreference(getResources().getString(R.string.storage_path_preferences_key)).setSummary(pathToSavedCollages);

        Preference sendLogsPreference = findPreference(getResources().getString(R.string.send_logs_preferences_key));

        sendLogsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The flag is an instance field and is not saved in the bundle, so a newly created
                // fragment can send the logs once more.
                if(!mAreLogsAlreadySent) {
                    mAreLogsAlreadySent = true;
                    // A SendLogsException is logged as a non-fatal exception, which is how the
                    // logs reach Crashlytics.
                    Crashlytics.logException(new SendLogsException());

                    Toast.makeText(getActivity(), getResources().getString(R.string.logs_reported), Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(getActivity(), "Logs Already Reported. Thank you!", Toast.LENGTH_SHORT).show();
                }
                // Returning true marks the click as handled, so no further default handling runs
                // for the preference.
                return true;
            }
        });

        Preference feedbackPreference = findPreference(getResources().getString(R.string.feedback_preferences_key));
        feedbackPreference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FeedBackShareUtils.sendFeedback(getActivity());
                return  true;
            }
        });

        Preference tellAFriend = findPreference(getResources().getString(R.string.tell_a_friend_preferences_key));
        tellAFriend.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference) {
                FeedBackShareUtils.tellAFriend(getActivity());
                return true;
            }
        });

        Preference rateUsPlayStore = findPreference(getResources().getString(R.string.rate_us_preferences_key));
        rateUsPlayStore.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FeedBackShareUtils.rateUsOnPlayStore(getActivity());
                return true;
            }
        });

        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version is formatted as name and code, so versionName "1.2" with versionCode 5 gives
        // "1.2 ( 5 )".
        String version = pInfo.versionName + " ( " + pInfo.versionCode + " )";

        findPreference(getResources().getString(R.string.version_preferences_key)).setSummary(version);

    }
}
