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
import com.syrero.polygonmaker.model.shape.RegularStar;
import com.syrero.polygonmaker.view.StarMakerView;
import com.google.gson.Gson;

/**
 * Screen for choosing a star's number of points and inner radius; it returns the chosen star to
 * the caller as a JSON string.
 */
public class StarMakerActivity extends AppCompatActivity {

    public static final String INTENT_EXTRA_REGULAR_STAR = "regularStart";
    private static final int MIN_POINTS = 3;
    private static final int DEFAULT_POINTS = 5;
    /**
     * Inner radius as a percentage of the outer one: progress 0 gives 10%, progress 90 gives 100%.
     */
    private static final int MIN_INNER_RADIUS_PERCENT = 10;
    private static final int DEFAULT_INNER_RADIUS_PERCENT = 50;

    private StarMakerView starView;

    private ImageButton mBackButton;
    private ImageButton mDoneButton;
    private SeekBar pointsSeekbar;
    private SeekBar innerRadiusSeekbar;

    private Gson gson = new Gson();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.grayish_black));
        }

        // 1. Set up activity.
        setContentView(R.layout.activity_star_maker);
        starView = (StarMakerView) findViewById(R.id.starMakerView);

        initActionBarButtons();

        setUpShape();
        setUpSeekbars();
    }

    private void setUpSeekbars() {
        pointsSeekbar = (SeekBar) findViewById(R.id.pointsSeekbar);
        // The point count is MIN_POINTS plus progress, so a max of 11 gives 3 to 14 points.
        pointsSeekbar.setMax(11);
        pointsSeekbar.setProgress(DEFAULT_POINTS - MIN_POINTS);
        pointsSeekbar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        starView.setNumberOfSides(MIN_POINTS + progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        innerRadiusSeekbar = (SeekBar) findViewById(R.id.innerRadiusSeekbar);
        innerRadiusSeekbar.setMax(100 - MIN_INNER_RADIUS_PERCENT);
        innerRadiusSeekbar.setProgress(DEFAULT_INNER_RADIUS_PERCENT - MIN_INNER_RADIUS_PERCENT);
        innerRadiusSeekbar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        starView.setInnerRadius((MIN_INNER_RADIUS_PERCENT + progress) / 100f);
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
        // Matches the seek bars' initial progress.
        starView.setNumberOfSides(DEFAULT_POINTS);
        starView.setInnerRadius(DEFAULT_INNER_RADIUS_PERCENT / 100f);
    }

    private void initActionBarButtons(){
        // Set UI colors
        mBackButton = (ImageButton) findViewById(R.id.backButton);
        ColorFilterUtils.applySecondaryColorFilter(this, R.drawable.ic_arrow_back_white_24dp,
                mBackButton);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancel carries no extra, so callers must check the result code before reading
                // INTENT_EXTRA_REGULAR_STAR.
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
                RegularStar regularStar = starView.getRegularStar();
                // The star goes in as Gson JSON under INTENT_EXTRA_REGULAR_STAR, so the receiver
                // must parse it back into RegularStar with Gson.
                resultIntent.putExtra(INTENT_EXTRA_REGULAR_STAR, gson.toJson(regularStar));
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

}
