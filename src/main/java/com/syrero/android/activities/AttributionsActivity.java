/*
 * Shows the attributions screen from its layout with an up arrow in the support action bar that
 * closes the activity, and holds a Mixpanel instance through the Mixpanelable getter and setter.
 */
package com.syrero.android.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.syrero.android.R;
import com.syrero.android.mixpanel.Mixpanelable;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class AttributionsActivity extends ActionBarActivity implements Mixpanelable {
    private TextView attributionsTextView;

    private MixpanelAPI mMixPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attributions);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate; finishing ends this activity and
        // returning true marks the tap as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public MixpanelAPI getMixpanel() {
        // Stays null until setMixpanel is called.
        return mMixPanel;
    }

    @Override
    public void setMixpanel(MixpanelAPI mixpanel) {
       mMixPanel = mixpanel;
    }
}
