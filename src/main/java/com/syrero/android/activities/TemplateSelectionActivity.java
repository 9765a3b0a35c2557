/*
 * Shows a filter panel and a list of saved collage templates. From here the user goes to the
 * collage editor, a screen for drawing a new template, or back to photo selection. Both fragments
 * are looked up by tag and added only if absent, so re-creation reuses them. List taps arrive
 * through the activity bus and are handled only between onResume and onPause. The activity
 * registers with the shared TemplateFilter in onCreate and removes itself in onDestroy. Each exit
 * path starts the next screen and then finishes this one.
 */
package com.syrero.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veldevo.activitybus.ActivityBus;
import com.veldevo.activitybus.Busable;
import com.syrero.android.GAUtils;
import com.syrero.android.R;
import com.syrero.android.fragments.FilterTemplatesFragment;
import com.syrero.android.fragments.TemplateListFragment;
import com.syrero.android.model.PolygonCanvasDbModel;
import com.syrero.android.model.TemplateFilter;
import com.syrero.android.utils.ColorFilterUtils;
import com.syrero.android.utils.TypefaceUtils;

public class TemplateSelectionActivity extends Activity implements
        Busable, ActivityBus.PostEventListener,
        TemplateFilter.FilterChangeListener {

    private static final String TAG = TemplateSelectionActivity.class.getSimpleName();

    private static final String FILTERS_FRAG_TAG = TAG + ".filtersFragTag";
    private static final String TEMPLATES_FRAG_TAG = TAG + ".templatesFragTag";

    /**
     * Boolean intent extra that is read into mShouldShowMyDesigns and defaults to false when
     * absent.
     */
    public static final String EXTRA_SHOW_MY_DESIGNS = TAG + ".showMyDesigns";

    private ActivityBus mActivityBus;
    private boolean mShouldShowMyDesigns;

    /**
     * Bus events this activity handles; subscribe and unsubscribe loop over this same array, so
     * the two stay paired.
     */
    private static final String[] EVENT_SUBSCRIPTIONS = new String[] {
            TemplateListFragment.EVENT_NAME_POLY_CANVAS_TAPPED};

    @Override
    public ActivityBus getActivityBus() { return mActivityBus; }

    /**
     * The bus is supplied from outside through Busable and is used in onResume, so it has to be
     * set before the activity resumes.
     */
    @Override
    public void setActivityBus(ActivityBus bus) {
        mActivityBus = bus;
    }

    private ImageButton mNewTemplateButton = null;
    private FilterTemplatesFragment mFilterFragment = null;
    private TextView mTitleText = null;
    private TemplateListFragment mTemplateListFragment;

    private FrameLayout mTemplateListContainer = null;
    private ImageButton mBackArrow = null;

    @Override
    public void onEvent(String eventName, Object param) {
        if (TemplateListFragment.EVENT_NAME_POLY_CANVAS_TAPPED.equals(eventName)) {
            // The event parameter is cast to PolygonCanvasDbModel, so any other type posted under
            // this name would throw ClassCastException.
            PolygonCanvasDbModel template = (PolygonCanvasDbModel) param;
            GAUtils.sendTemplateListTemplateChosenEvent(this, template);

            // Hands the template's Gson string to the editor and finishes, so pressing back in the
            // editor does not return here.
            CollageActionsActivity2.startActivity(this, template.mGsonPolyTemplate);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();        
        subscribeForEvents();
    }

    private void subscribeForEvents() {
        for (String event : EVENT_SUBSCRIPTIONS) {
            mActivityBus.subscribeForEvent(event, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unsubscribeForEvents();
    }

    private void unsubscribeForEvents() {
        for (String event : EVENT_SUBSCRIPTIONS) {
            mActivityBus.unsubscribeForEvent(event, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_selection);
        mNewTemplateButton = (ImageButton) findViewById(R.id.activity_template_selection_new_template_button);
        ColorFilterUtils.applySecondaryColorFilter(this, R.drawable.ic_add_white_24dp,
                mNewTemplateButton);
        mTitleText = (TextView) findViewById(R.id.activity_template_selection_title);
        TypefaceUtils.setTypeFace(mTitleText);
        // After re-creation the framework restores the fragment under this tag, so it is reused
        // rather than added a second time.
        mFilterFragment = (FilterTemplatesFragment) getFragmentManager().findFragmentByTag(
                FILTERS_FRAG_TAG);
        if (mFilterFragment == null) {
            mFilterFragment = new FilterTemplatesFragment();
            getFragmentManager().beginTransaction().add(
                    R.id.activity_template_selection_filters_container,
                    mFilterFragment, FILTERS_FRAG_TAG).commit();
        }
        // Gives the new-template button to the filter fragment so that it can hide it while
        // filters switch.
        mFilterFragment.setViewsToHideDuringFilterSwitching(mNewTemplateButton);

        mShouldShowMyDesigns = getIntent().getBooleanExtra(EXTRA_SHOW_MY_DESIGNS, false);

        mTemplateListContainer = (FrameLayout) findViewById(R.id.activity_template_selection_templates_container);
        mTemplateListFragment = (TemplateListFragment) getFragmentManager()
                .findFragmentByTag(TEMPLATES_FRAG_TAG);
        if (mTemplateListFragment == null) {
            mTemplateListFragment = TemplateListFragment.newInstance();
            getFragmentManager().beginTransaction().add(
                    R.id.activity_template_selection_templates_container,
                    mTemplateListFragment, TEMPLATES_FRAG_TAG).commit();
        }

        mBackArrow = (ImageButton) findViewById(R.id.activity_template_selection_back_arrow);
        ColorFilterUtils.applySecondaryColorFilter(this,
                R.drawable.ic_arrow_back_white_24dp, mBackArrow);
        mBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToPhotosSelection();
            }
        });

        // Registers with the process-wide filter; onDestroy removes the listener, so the shared
        // filter does not keep a reference to a destroyed activity.
        TemplateFilter.getFilter().addListener(this);
        mNewTemplateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDrawNewTemplateScreen();
            }
        });

        // Reset runs after this activity registers, so the filter returns to its defaults each
        // time the screen is created.
        TemplateFilter.getFilter().reset();
    }

    private void goBackToPhotosSelection() {
        PhotoSelectionActivity.startPhotoSelection(this);
        finish();
    }

    private void launchDrawNewTemplateScreen() {
        GAUtils.sendTemplateListDrawNewTemplateTapped(this);
        Intent drawTemplateIntent = new Intent(this, DrawTemplateActivity.class);
        startActivity(drawTemplateIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        TemplateFilter.getFilter().removeListener(this);
        super.onDestroy();
    }

    /**
     * Takes no action on filter changes.
     */
    @Override
    public void onFilterChange() {
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded filter panel, and only leaves for photo selection when
        // the panel is already collapsed.
        if (mFilterFragment.isInExpandedMode()) {
            mFilterFragment.hideFilterView();
        } else {
            goBackToPhotosSelection();
        }
    }
}
