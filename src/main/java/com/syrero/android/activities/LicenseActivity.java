/*
 * Shows the Apache 2.0 license, held as an HTML string resource and rendered into a TextView,
 * under a framework action bar whose up arrow closes the activity, and stores a Mixpanel instance
 * for whoever sets it through Mixpanelable.
 */
package com.syrero.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.syrero.android.R;
import com.syrero.android.mixpanel.Mixpanelable;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class LicenseActivity extends Activity implements Mixpanelable {
    private TextView licenseTextView;

    private MixpanelAPI mMixPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        licenseTextView = (TextView) findViewById(R.id.activity_license_apache);
        // Html.fromHtml turns the markup in the string resource into styled text, so the tags show
        // as formatting instead of literal characters.
        licenseTextView.setText(Html.fromHtml(getString(R.string.apache_2_0_license)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An up arrow tap ends the activity, and any other item falls through to the framework
        // default.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public MixpanelAPI getMixpanel() {
        return mMixPanel;
    }

    @Override
    public void setMixpanel(MixpanelAPI mixpanel) {
       mMixPanel = mixpanel;
    }
}
