/*
 * Base fragment that takes the hosting activity's ActivityBus in onResume, so subclasses can post
 * events from the first resume on; the hosting activity is expected to implement Busable.
 */
package com.syrero.android.fragments;

import android.app.Fragment;
import android.util.Log;

import com.veldevo.activitybus.ActivityBus;
import com.veldevo.activitybus.Busable;

public class BusableFragment extends Fragment {

    private static final String TAG = BusableFragment.class.getSimpleName();

    protected ActivityBus activityBus;

    @Override
    public void onResume() {
        super.onResume();
        if (!(getActivity() instanceof Busable)) {
            Log.e(TAG, "This fragment expects activity to implement Busable");
        }
        activityBus = ((Busable)getActivity()).getActivityBus();
    }
}
