/*
 * Shows a filter button that, when tapped, expands into a panel of two vertical lists: one for
 * picking an aspect ratio and one for picking a number of photos. Each pick is written to the
 * shared TemplateFilter object and shown in a text label. Switching modes first records the
 * original margins and sizes of the button and the two labels, one time only. It then runs a
 * SequenceAnimator that moves the button and labels along a curve and fades the list container.
 * Expanding runs the move and then the fade; collapsing reverses that order. The button's click
 * listener is removed while the sequence runs and put back when it ends.
 */
package com.syrero.android.fragments;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrero.android.GAUtils;
import com.syrero.android.R;
import com.syrero.android.model.TemplateFilter;
import com.syrero.android.utils.ColorFilterUtils;
import com.syrero.android.utils.ItemClickSupport;
import com.syrero.android.utils.SequenceAnimator;
import com.syrero.android.utils.TypefaceUtils;
import com.syrero.polygonmaker.MathUtils;
import com.syrero.polygonmaker.model.ResolutionConfig;

/**
 * This fragment contains two recycler views with some UI components. that can be used for selecting filter
 */

public class FilterTemplatesFragment extends BusableFragment
{   
    private static final String TAG = FilterTemplatesFragment.class.getSimpleName();

    private static final int MODE_BUTTON = 0;      // Showing only a Button for Filters
    private static final int MODE_EXPANDED = 1;    // Showing the entire panel with margin ratio size and num photos

    /**
     * This is set to the requested mode as soon as switchToMode starts, before its animation
     * finishes, so isInExpandedMode reports the target mode during the transition.
     */
    private int mMode = MODE_BUTTON;

    private ViewGroup mRootView = null;

    private ImageButton mShowFiltersButton = null;

    // List containers
    private LinearLayout mFilterControlContainer = null;
    private RecyclerView mRatioList;
    private RecyclerView mNumPhotosList;

    // Optionally you can supply a set of views that need to be hidden while switching to expandable mode
    private View mViewsToHideDuringFilterSwitching = null;

    // A text view to show current selected ratio
    private TextView mRatioText = null;
    // A text View to show current selected num of photos
    private TextView mNumPhotosText = null;

    // Originals will be used for animation
    private int mFilterButtonOrigRightMargin = Integer.MIN_VALUE;
    private int mFilterButtonOrigBottomMargin = Integer.MIN_VALUE;

    /**
     * Integer.MIN_VALUE marks a value not yet captured. saveOriginalMarginsIfNeeded fills each one
     * the first time a switch happens and never overwrites it afterwards, so every later animation
     * starts from the first layout seen.
     */
    private int mRatioTextOriginalRightMargin = Integer.MIN_VALUE;
    private int mRatioTextOriginalBottomMargin = Integer.MIN_VALUE;
    private int mRatioTextOriginalWidth = Integer.MIN_VALUE;
    private int mRatioTextOriginalHeight = Integer.MIN_VALUE;

    private int mNumPhotosTextOriginalRightMargin = Integer.MIN_VALUE;
    private int mNumPhotosTextOriginalBottomMargin = Integer.MIN_VALUE;
    private int mNumPhotosTextOriginalWidth = Integer.MIN_VALUE;
    private int mNumPhotosTextOriginalHeight = Integer.MIN_VALUE;

    // Corner radius of the filter labels
    private float mFilterButtonsCornerRadius = -1;

    // Adapter for the recycler view
    private RatioListAdapter mRatioAdapter;
    private NumPhotosListAdapter mNumPhotosListAdapter;

    // Works as model of the filter
    private int[] mSelectedAspectRatio = new int[]{1,1};
    /**
     * The value -1 means no count is chosen; updateNumPhotosText then shows the "any photos"
     * string instead of a number.
     */
    private int mNumPhotosSelected = -1;

    // height and width of the labels
    private int mLabelHeight;
    private int mLabelWidth;

    public FilterTemplatesFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The view is inflated without a parent and without attaching, and the fragment system
        // adds the returned root itself. Every later findViewById call goes through mRootView.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_filter_templates, null, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Each new view starts unfiltered and collapsed. The selection resets to "any", and the
        // panel is hidden (GONE) while only the button shows, which matches mMode = MODE_BUTTON.
        mNumPhotosSelected = -1;
        mShowFiltersButton = (ImageButton) mRootView.findViewById(R.id.fragment_filter_templates_filter_button);
        ColorFilterUtils.applyColorFilter(getActivity(),R.color.primary_color, R.drawable.ic_filter_list_white_24dp, mShowFiltersButton);

        mFilterControlContainer = (LinearLayout) mRootView.findViewById(R.id.fragment_filter_templates_filter_controls);
        mMode = MODE_BUTTON;
        mFilterControlContainer.setVisibility(View.GONE);
        mShowFiltersButton.setVisibility(View.VISIBLE);

        setUpClickListenerForFilterButton();

        mRatioText = (TextView) mRootView.findViewById(R.id.fragment_filter_templates_filter_ratio_text);
        mNumPhotosText = (TextView) mRootView.findViewById(R.id.fragment_filter_templates_filter_num_photos_text);

        TypefaceUtils.setTypeFace(mRatioText);
        TypefaceUtils.setTypeFace(mNumPhotosText);

        // The corner radius is stored as a float because bezierAnimateFilterButton scales it by
        // fractions (0.8 and 0.3) to nudge the labels' final positions.
        mFilterButtonsCornerRadius = getResources().getDimensionPixelSize(R.dimen.filter_label_corner_radius);

        mLabelHeight  = getResources().getDimensionPixelSize(R.dimen.filter_label_expanded_height);
        mLabelWidth   = getResources().getDimensionPixelSize(R.dimen.filter_label_expanded_width);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The lists are built here, after onViewCreated has found the views, once for each view,
        // so a stop and start keeps them as they are. The label text is refreshed last so that it
        // matches mNumPhotosSelected.
        if (mRatioList != mRootView.findViewById(R.id.fragment_filter_ratio_recycler)) {
            setUpRatioList();
            setUpNumPhotosList();
        }

        // This runs on every start, so the label always reflects the current mNumPhotosSelected
        // even if the lists were not rebuilt.
        updateNumPhotosText();
    }

    private void setUpNumPhotosList()
    {
        mNumPhotosList = (RecyclerView)mRootView.findViewById(R.id.fragment_filter_num_photos_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mNumPhotosList.setLayoutManager(layoutManager);
        // The adapter gets both the list and the label text view, and it supplies the scroll
        // listener, item decoration and touch listener wired up below, so the list's behaviour is
        // defined there.
        mNumPhotosListAdapter = new NumPhotosListAdapter(getActivity(), mNumPhotosList, mNumPhotosText);
        mNumPhotosList.setAdapter(mNumPhotosListAdapter);
        mNumPhotosList.setOnScrollListener(mNumPhotosListAdapter.getScrollListener());
        mNumPhotosList.addItemDecoration(mNumPhotosListAdapter.getItemDecorator());
        mNumPhotosListAdapter.setOnItemSelectedListener(new FiltersListAdapter.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(Object selectedPhotos)
            {
                // The selected item arrives as an Object and is unboxed to int here, so the
                // adapter must deliver an Integer; anything else would throw a ClassCastException
                // at this cast.
                mNumPhotosSelected = (int) selectedPhotos;
                TemplateFilter.getFilter().setNumPhotos(mNumPhotosSelected);
                updateNumPhotosText();
            }
        });

        // Overscroll glow is turned off so the adapter's own touch and scroll handling is the only
        // feedback the list gives.
        mNumPhotosList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mNumPhotosList.setOnTouchListener(mNumPhotosListAdapter.getOnTouchListener());
        ItemClickSupport clickSupport = ItemClickSupport.addTo(mNumPhotosList);
        clickSupport.setOnItemClickListener(new ItemClickSupport.OnItemClickListener()
        {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id)
            {
                // A click can report NO_POSITION while the list is changing its layout; in that
                // case it is ignored rather than passed to the adapter as an index.
                if (position != RecyclerView.NO_POSITION)
                {
                    mNumPhotosListAdapter.setItemSelectionByPosition(position);
                }
            }
        });
    }

    /**
     * -1 maps to a fixed "any photos" string; any other value, including 0, is formatted into the
     * number string resource.
     */
    private void updateNumPhotosText()
    {
        if (mNumPhotosSelected == -1)
        {
            mNumPhotosText.setText(R.string.any_photos);
        }
        else
        {
            mNumPhotosText.setText(getResources().getString(R.string.formatted_filter_num_photos_text, mNumPhotosSelected));
        }
    }

    private void setUpRatioList()
    {
        mRatioList = (RecyclerView)mRootView.findViewById(R.id.fragment_filter_ratio_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRatioList.setLayoutManager(layoutManager);
        mRatioAdapter = new RatioListAdapter(getActivity(), mRatioList, mRatioText);
        mRatioList.setAdapter(mRatioAdapter);
        mRatioList.setOnScrollListener(mRatioAdapter.getScrollListener());
        mRatioList.addItemDecoration(mRatioAdapter.getItemDecorator());
        mRatioAdapter.setOnItemSelectedListener(new FiltersListAdapter.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(Object aspectRatio)
            {
                // The selection is stored as a two-element {first, second} array. The same array
                // later picks the adapter's item again through MathUtils.uniqueAspectRatioNumber
                // when the panel expands.
                mSelectedAspectRatio = (int[]) aspectRatio;
                TemplateFilter.getFilter().setAspectRatio(mSelectedAspectRatio[0], mSelectedAspectRatio[1]);
                // Cover/thumb photo check
                int result= ResolutionConfig.Resolution.isFacebookOrTwitter(mSelectedAspectRatio);
                // The Resolution check returns a code: 1 and 0 each choose a fixed label string,
                // and any other result falls through to the formatted "first:second" ratio text.
                if(result == 1)
                    mRatioText.setText("Facebook Cover");
                else if(result == 0)
                    mRatioText.setText("Twitter Header");
                else
                mRatioText.setText(getResources().getString(R.string.formatted_filter_ratio_text,mSelectedAspectRatio[0],mSelectedAspectRatio[1]));
            }
        });

        mRatioList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRatioList.setOnTouchListener(mRatioAdapter.getOnTouchListener());
        ItemClickSupport clickSupport = ItemClickSupport.addTo(mRatioList);
        clickSupport.setOnItemClickListener(new ItemClickSupport.OnItemClickListener()
        {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id)
            {
                if (position != RecyclerView.NO_POSITION)
                {
                    mRatioAdapter.setItemSelectionByPosition(position);
                }
            }
        });
    }

    private void setUpClickListenerForFilterButton()
    {
        mShowFiltersButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tap flips to the opposite mode. Because the listener is removed during an
                // animation, a tap can't start a second switch while one is running.
                switchToMode(MODE_EXPANDED == mMode ? MODE_BUTTON : MODE_EXPANDED );
            }
        });
    }

    private void removeClickListenerForFiltersButton()
    {
        // Clearing the listener makes taps on the button do nothing until
        // setUpClickListenerForFilterButton is called again at the end of the sequence.
        mShowFiltersButton.setOnClickListener(null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void switchToMode(int mode)
    {
        // The originals must be recorded before the first animation changes the layout params;
        // after that the call only reads the params and keeps the stored values.
        saveOriginalMarginsIfNeeded();

        // Only the two real transitions animate. Asking for the mode already shown (for example
        // hideFilterView while collapsed) animates nothing and just rewrites mMode.
        if(mMode == MODE_BUTTON && mode == MODE_EXPANDED)
        {
            bezierAnimateFilterButton(true);
        }
        else if(MODE_EXPANDED == mMode && mode == MODE_BUTTON)
        {
            // The analytics event is sent when the panel closes, so it records the aspect ratio in
            // TemplateFilter at the moment the user finishes choosing.
            GAUtils.sendTemplateListFilterChosenEvent(
                    getActivity(), TemplateFilter.getFilter().getAspectRatio());
            bezierAnimateFilterButton(false);
        }

        mMode = mode;
    }

    /*
    * We should keep the originals since they will be needed for animation
    * */

    private void saveOriginalMarginsIfNeeded()
    {
        RelativeLayout.LayoutParams filterLayoutParams = (RelativeLayout.LayoutParams) mShowFiltersButton.getLayoutParams();
        RelativeLayout.LayoutParams ratioTextLayoutParams = (RelativeLayout.LayoutParams) mRatioText.getLayoutParams();
        RelativeLayout.LayoutParams numPhotosTextLayoutParams = (RelativeLayout.LayoutParams) mNumPhotosText.getLayoutParams();

        if (mFilterButtonOrigBottomMargin == Integer.MIN_VALUE)
        {
            //keep the original margins for animation
            mFilterButtonOrigBottomMargin = filterLayoutParams.bottomMargin;
        }

        if (mFilterButtonOrigRightMargin == Integer.MIN_VALUE)
        {
            mFilterButtonOrigRightMargin = filterLayoutParams.rightMargin;
        }

        if (mRatioTextOriginalBottomMargin == Integer.MIN_VALUE)
        {
            mRatioTextOriginalBottomMargin = ratioTextLayoutParams.bottomMargin;
        }

        if (mRatioTextOriginalRightMargin == Integer.MIN_VALUE)
        {
            mRatioTextOriginalRightMargin = ratioTextLayoutParams.rightMargin;
        }

        if (mRatioTextOriginalWidth == Integer.MIN_VALUE)
        {
            // Width and height come from the measured view, not from the layout params, so they
            // depend on the view having been laid out before the first switch.
            mRatioTextOriginalWidth = mRatioText.getWidth();
        }

        if (mRatioTextOriginalHeight == Integer.MIN_VALUE)
        {
            mRatioTextOriginalHeight = mRatioText.getHeight();
        }

        // For num photos
        if (mNumPhotosTextOriginalBottomMargin == Integer.MIN_VALUE)
        {
            mNumPhotosTextOriginalBottomMargin = numPhotosTextLayoutParams.bottomMargin;
        }

        if (mNumPhotosTextOriginalRightMargin == Integer.MIN_VALUE)
        {
            mNumPhotosTextOriginalRightMargin = numPhotosTextLayoutParams.rightMargin;
        }

        if (mNumPhotosTextOriginalWidth == Integer.MIN_VALUE)
        {
            mNumPhotosTextOriginalWidth = mNumPhotosText.getWidth();
        }

        if (mNumPhotosTextOriginalHeight == Integer.MIN_VALUE)
        {
            mNumPhotosTextOriginalHeight = mNumPhotosText.getHeight();
        }
    }

    /**
     * The up argument selects the direction, expanding when true and collapsing when false. Every
     * target below is computed from the captured originals and the current root size, and one
     * update function serves both directions because the animators simply run t from 0 to 1 or
     * from 1 to 0.
     */
    private void bezierAnimateFilterButton(final boolean up)
    {
        final RelativeLayout.LayoutParams filterLayoutParams = (RelativeLayout.LayoutParams) mShowFiltersButton.getLayoutParams();
        final RelativeLayout.LayoutParams ratioLayoutParams  = (RelativeLayout.LayoutParams) mRatioText.getLayoutParams();
        final RelativeLayout.LayoutParams photoLayoutParams  = (RelativeLayout.LayoutParams) mNumPhotosText.getLayoutParams();

        final int parentLeft   = mRootView.getLeft();
        final int parentTop    = mRootView.getTop();
        final int parentBottom = mRootView.getBottom();
        final int parentRight  = mRootView.getRight();

        final RectF parentRectF = new RectF(parentLeft,parentTop,parentRight, parentBottom);

        final float startFilterButtonBottomMargin  = mFilterButtonOrigBottomMargin;
        final float startFilterButtonRightMargin   = mFilterButtonOrigRightMargin;

        // This centres the button in the root. For example, with a height of 800 and a button 56
        // high, the result is 400 - 28 = 372, and with a width of 480 the right margin is 240 - 28
        // = 212.
        final float finalFilterButtonBottomMargin = (int) (parentRectF.height() / 2.0f) - mShowFiltersButton.getHeight() / 2;
        final float finalFilterButtonRightMargin = (int) (parentRectF.width() / 2.0f) - mShowFiltersButton.getWidth() / 2 ;

        // control point takes the bottom margin of the start and the right margin of the end
        final float controlFilterButtonBottomMargin = startFilterButtonBottomMargin;
        // The control point joins the start bottom margin with the final right margin, so the
        // curve bends between a horizontal and a vertical move instead of running straight to the
        // centre.
        final float controlFilterButtonRightMargin = finalFilterButtonRightMargin;

        final float startRatioTextBottomMargin =  mRatioTextOriginalBottomMargin;
        final float startRatioTextRightMargin  = mRatioTextOriginalRightMargin;

        final float finalRatioTextBottomMargin = (int) (parentRectF.height() / 2.0f) - mRatioText.getHeight() / 2;
        // Places the ratio label's right edge just inside the button's left edge. With the numbers
        // above and a radius of 10, this gives 240 + 28 - 8 = 260, while the button spans right
        // margins 212 to 268.
        final float finalRatioTextRightMargin = (int) (parentRectF.width() / 2.0f)
                + mShowFiltersButton.getWidth() / 2 - mFilterButtonsCornerRadius * 0.8f;

        final float startPhotosTextBottomMargin = mNumPhotosTextOriginalBottomMargin;
        final float startPhotosTextRightMargin  = mNumPhotosTextOriginalRightMargin;

        final float finalPhotosTextBottomMargin = (int) (parentRectF.height() / 2.0f) - mNumPhotosText.getHeight() / 2;
        // Places the photos label just right of the button. With a label width of 100 it gives 240
        // - 100 - 28 + 3 = 115, so the label spans right margins 115 to 215, overlapping the
        // button's edge at 212 by 3.
        final float finalPhotosTextRightMargin = (int) (parentRectF.width() / 2.0f) - mNumPhotosText.getWidth() -
                mShowFiltersButton.getWidth() / 2 + mFilterButtonsCornerRadius *0.3f;

        // Collapsing runs the same animator backwards, from 1 to 0, so each frame retraces the
        // expand path in reverse.
        ValueAnimator filterButtonAnimator = ValueAnimator.ofFloat(up ? 0.0f : 1.0f, up ? 1.0f : 0.0f);
        filterButtonAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        filterButtonAnimator.setDuration(300);
        filterButtonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                final float t = (float)animation.getAnimatedValue();
                // Calculate new bottom and right margins

                double bottomMargin = MathUtils.quadBezierValue(startFilterButtonBottomMargin,
                        controlFilterButtonBottomMargin, finalFilterButtonBottomMargin, t);
                double rightMargin  = MathUtils.quadBezierValue(startFilterButtonRightMargin,
                        controlFilterButtonRightMargin, finalFilterButtonRightMargin, t);

                // Fractional curve values are truncated to whole pixels. Calling setLayoutParams
                // after each change requests a new layout so the move shows on that frame.
                filterLayoutParams.bottomMargin = (int) bottomMargin;
                filterLayoutParams.rightMargin = (int) rightMargin;

                mShowFiltersButton.setLayoutParams(filterLayoutParams);

                // Ratio text
                bottomMargin = MathUtils.quadBezierValue(startRatioTextBottomMargin,
                        controlFilterButtonBottomMargin, finalRatioTextBottomMargin, t);
                rightMargin  = MathUtils.quadBezierValue(startRatioTextRightMargin,
                        controlFilterButtonRightMargin, finalRatioTextRightMargin, t);

                // The original width is passed as both the start and the control point, and the
                // target is mLabelWidth.
                double layoutWidth = MathUtils.quadBezierValue(mRatioTextOriginalWidth,
                        mRatioTextOriginalWidth,
                        mLabelWidth, t);



                ratioLayoutParams.bottomMargin = (int) bottomMargin;
                ratioLayoutParams.rightMargin = (int) rightMargin;
                ratioLayoutParams.width = (int) layoutWidth;
                // The height is pinned to the captured original on every frame, so the labels
                // change only in width and position.
                ratioLayoutParams.height = mRatioTextOriginalHeight;

                mRatioText.setLayoutParams(ratioLayoutParams);

                // photos text
                bottomMargin = MathUtils.quadBezierValue(startPhotosTextBottomMargin,
                        controlFilterButtonBottomMargin, finalPhotosTextBottomMargin, t);
                rightMargin  = MathUtils.quadBezierValue(startPhotosTextRightMargin,
                        controlFilterButtonRightMargin, finalPhotosTextRightMargin, t);

                layoutWidth = MathUtils.quadBezierValue(mNumPhotosTextOriginalWidth,
                        mNumPhotosTextOriginalWidth,
                        mLabelWidth, t);

                photoLayoutParams.bottomMargin = (int) bottomMargin;
                photoLayoutParams.rightMargin = (int) rightMargin;
                photoLayoutParams.width =(int)layoutWidth;
                photoLayoutParams.height = mNumPhotosTextOriginalHeight;
                mNumPhotosText.setLayoutParams(photoLayoutParams);
            }
        });

        // Controls
        final ValueAnimator filterControlsAnimator = ValueAnimator.ofFloat(up ? 0.0f : 1.0f, up ? 1.0f : 0.0f);
        filterControlsAnimator.setDuration(300);
        filterControlsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        filterControlsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float t = (float)animation.getAnimatedValue();

                // The alpha tracks t directly: 0 is fully transparent and 1 is fully opaque. An
                // expanding panel is shown from the fade's first frame.
                mFilterControlContainer.setAlpha(t);
                // Forcing VISIBLE on every expanding frame is harmless. When collapsing,
                // visibility is left alone here, so the container stays laid out while it fades.
                if (up) mFilterControlContainer.setVisibility(View.VISIBLE);
            }
        });

        // The sequence order matters. Expanding moves the button first and then fades the lists
        // in; collapsing fades the lists out first and then moves the button back.
        SequenceAnimator sequenceAnimator = new SequenceAnimator();
        if(up)
        {
            sequenceAnimator.addAnimator(filterButtonAnimator);
            sequenceAnimator.addAnimator(filterControlsAnimator);
        }
        else
        {
            sequenceAnimator.addAnimator(filterControlsAnimator);
            sequenceAnimator.addAnimator(filterButtonAnimator);
        }

        sequenceAnimator.start();

        sequenceAnimator.setAnimationListener(new SequenceAnimator.AnimationListener()
        {
            @Override
            public void onAnimationSequenceStarted()
            {
                if(up)
                {
                    // change the gravity to center
                    mNumPhotosText.setGravity(Gravity.CENTER);
                    mRatioText.setGravity(Gravity.CENTER);
                }

                // Click handling is switched off for the whole sequence and restored in
                // onAnimationSequenceEnded.
                removeClickListenerForFiltersButton();
            }

            @Override
            public void onAnimationSequenceEnded()
            {
                // A collapsed panel is removed from layout only after the whole sequence, once
                // its fade-out is complete.
                mFilterControlContainer.setVisibility(up ? View.VISIBLE : View.GONE);

                // The code is computed before the direction branches but is only read in the
                // collapse branch, where it swaps the full label for a shorter one.
                int result= ResolutionConfig.Resolution.isFacebookOrTwitter(mSelectedAspectRatio);
                if(!up)
                {
                    // The collapsed layout left-aligns both labels. Here the photos label takes
                    // its padding from a dimension resource, whereas the expanded layout uses a
                    // fixed 47dp.
                    int left = (int)getResources().getDimension(R.dimen.num_text_padding_left);
                    mNumPhotosText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                    mNumPhotosText.setPadding(left,0,0,0);


                    mRatioText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                }

                setUpClickListenerForFilterButton();

                if(up)
                {
                    // Set the selection
                    mRatioAdapter.setItemSelection(MathUtils.uniqueAspectRatioNumber(
                            mSelectedAspectRatio[0], mSelectedAspectRatio[1]));
                    mNumPhotosListAdapter.setItemSelection(mNumPhotosSelected);

                    // The button's icon and tint change to show it now confirms the selection; the
                    // collapse branch restores the filter icon and primary colour.
                    ColorFilterUtils.applyColorFilter(getActivity(), R.color.green, R.drawable.ic_done_white_24dp, mShowFiltersButton);

                    mNumPhotosText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                    // 47dp is converted to pixels using the display density, so the inset stays
                    // the same physical size on every screen.
                    int left = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,47, getResources().getDisplayMetrics());
                    mNumPhotosText.setPadding(left,0,0,0);
                    mRatioText.setGravity(Gravity.CENTER);
                }
                else
                {
                    // The scroll positions are reset after the panel is hidden, so the next expand
                    // starts from each list's initial scroll state.
                    mRatioAdapter.resetScroll();
                    mNumPhotosListAdapter.resetScroll();
                    ColorFilterUtils.applyColorFilter(getActivity(),R.color.primary_color, R.drawable.ic_filter_list_white_24dp, mShowFiltersButton);

                    // For codes 1 and 0 the collapsed label shows a shorter fixed name; any other
                    // ratio keeps the formatted text set when it was selected.
                    if(result == 1)
                        mRatioText.setText("Facebook");
                    else if(result == 0)
                        mRatioText.setText("Twitter");

                }
            }
        });
    }

    /*
    * Optionally you can supply a set of views that need to be hidden while switching to expandable mode
    * */

    public void setViewsToHideDuringFilterSwitching(View view)
    {
        mViewsToHideDuringFilterSwitching = view;
    }

    public boolean isInExpandedMode()
    {
        // This reflects the target mode, which is set when a switch starts, not when its animation
        // ends.
        return mMode == MODE_EXPANDED;
    }

    public void hideFilterView()
    {
        // Collapses the panel with the same animation and analytics event as a button tap. If the
        // panel is already collapsed, nothing animates.
        switchToMode(MODE_BUTTON);
    }
}
