/*
 * Lets the user choose a regular polygon by its number of sides and returns it to the caller as
 * JSON. onCreate tints the status bar, binds the shape view, wires the back and done buttons,
 * shows a triangle and then attaches the seekbar. Each seekbar change replaces the view's shape.
 * Done reads the current polygon back from the view, serializes it with Gson under
 * INTENT_EXTRA_REGULAR_POLYGON and finishes with RESULT_OK, while back finishes with
 * RESULT_CANCELED and no data.
 */
package com.syrero.android.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.syrero.android.R;
import com.syrero.android.utils.ColorFilterUtils;
import com.syrero.polygonmaker.model.RegularShapeView;
import com.syrero.polygonmaker.model.shape.RegularPolygon;
import com.google.gson.Gson;

public class RegularPolygonMakerActivity extends AppCompatActivity {

    public static final String INTENT_EXTRA_REGULAR_POLYGON = "regularPolygon";
    /**
     * Smallest side count offered; seekbar progress is added to it, so progress 0 gives a
     * triangle.
     */
    private static final int MIN_SIDES = 3;

    private RegularShapeView shapeView;

    private ImageButton mBackButton;
    private ImageButton mDoneButton;
    private SeekBar sidesSeekbar;

    private Gson gson = new Gson();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            // setStatusBarColor exists only from API 21, which is why the call sits behind the
            // version check.
            window.setStatusBarColor(getResources().getColor(R.color.grayish_black));
        }

        // 1. Set up activity.
        setContentView(R.layout.activity_regular_polygon_maker);
        // Must be bound before setUpShape and the seekbar listener, since both call setShape on
        // it.
        shapeView = (RegularShapeView) findViewById(R.id.regularShape);

        initActionBarButtons();

        setUpShape();
        setUpSeekbars();
    }

    private void setUpSeekbars() {
        sidesSeekbar = (SeekBar) findViewById(R.id.sidesSeekbar);
        // With MIN_SIDES of 3 this gives a range of 3 to 14 sides; for example, progress 11 builds
        // a 14-sided polygon.
        sidesSeekbar.setMax(11);
        sidesSeekbar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // A new polygon is built on every progress change, whether it comes from
                        // the user or from code.
                        shapeView.setShape(new RegularPolygon(MIN_SIDES + progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
    }

    private void setUpShape() {
        shapeView.setShape(new RegularPolygon(MIN_SIDES));
    }

    private void initActionBarButtons(){
        // Set UI colors
        mBackButton = (ImageButton) findViewById(R.id.backButton);
        ColorFilterUtils.applySecondaryColorFilter(this, R.drawable.ic_arrow_back_white_24dp,
                mBackButton);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mDoneButton = (ImageButton) findViewById(R.id.doneButton);
        ColorFilterUtils.applySecondaryColorFilter(this, R.drawable.ic_done_white_24dp,
                mDoneButton);

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                // The view, not this activity, holds the polygon, so the result matches the last
                // shape set from the seekbar.
                RegularPolygon regularPolygon= shapeView.getRegularPolygon();
                // Stored as a JSON string, so the receiver must parse it back into a
                // RegularPolygon with Gson.
                resultIntent.putExtra(INTENT_EXTRA_REGULAR_POLYGON, gson.toJson(regularPolygon));
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

}
