/*
 * Presents three shape choices (circle, regular polygon and star) plus a done control, and reports
 * each tap as an event with a null payload on the activity bus inherited from BusableFragment.
 * onCreateView inflates the layout, looks up each panel and icon, and tints the three icons with
 * one shared colour. Only after that does it call setupClickListeners, which needs the views
 * already stored. The fragment keeps no shape state of its own and only posts events.
 */
package com.syrero.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrero.android.R;
import com.syrero.android.utils.ColorFilterUtils;

public class AddShapeFragment extends BusableFragment {


    public static final String TAG = AddShapeFragment.class.getSimpleName();

    /**
     * Event names use this class's simple name as their prefix, so they differ from
     * AddShapeControlFragment's constants even for the same action.
     */
    public static final String EVENT_NAME_DONE_CLICKED = TAG + ".doneClicked";

    public static final String EVENT_NAME_ADD_CIRCLE = TAG + ".addCircle";

    public static final String EVENT_NAME_ADD_POLYGON = TAG + ".addPolygon";

    public static final String EVENT_NAME_ADD_STAR = TAG + ".addStar";

    private ViewGroup rootView;

    private LinearLayout circlePanel;
    private LinearLayout regularPolygonPanel;
    private LinearLayout starPanel;

    private ImageView circleShape;
    private ImageView polygonShape;
    private ImageView starShape;

    private TextView done;

    public AddShapeFragment(){
        super();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the layout root's parameters are
        // taken from the container's type while the framework does the attaching.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_add_shape, container, false);
        circlePanel = (LinearLayout) rootView.findViewById(R.id.circle_panel);
        circleShape = (ImageView) rootView.findViewById(R.id.circle_shape);
        // Each icon is a drawable tinted with the same enabled colour before being set on its
        // ImageView.
        ColorFilterUtils.applyColorFilter(getActivity(), R.color.create_template_screen_enabled_color, R.drawable.ic_panorama_fish_eye_white_48dp, circleShape);

        regularPolygonPanel = (LinearLayout) rootView.findViewById(R.id.regular_polygon_panel);
        polygonShape = (ImageView) rootView.findViewById(R.id.regular_polygon_shape);
        ColorFilterUtils.applyColorFilter(getActivity(), R.color.create_template_screen_enabled_color, R.drawable.ic_crop_din_white_48dp, polygonShape);

        starPanel = (LinearLayout) rootView.findViewById(R.id.star_panel);
        starShape = (ImageView) rootView.findViewById(R.id.star_shape);
        ColorFilterUtils.applyColorFilter(getActivity(), R.color.create_template_screen_enabled_color, R.drawable.ic_star_border_white_48dp, starShape);
        done = (TextView) rootView.findViewById(R.id.doneButton);

        setupClickListeners();

        return rootView;
    }


    /**
     * Must run after the views are looked up in onCreateView. Each listener reads activityBus only
     * when tapped, and BusableFragment sets that field in onResume.
     */
    private void setupClickListeners(){
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityBus.post(EVENT_NAME_DONE_CLICKED, null);
            }
        });

        starPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityBus.post(EVENT_NAME_ADD_STAR, null);
            }
        });

        regularPolygonPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityBus.post(EVENT_NAME_ADD_POLYGON, null);
            }
        });

        circlePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityBus.post(EVENT_NAME_ADD_CIRCLE, null);
            }
        });
    }
}
