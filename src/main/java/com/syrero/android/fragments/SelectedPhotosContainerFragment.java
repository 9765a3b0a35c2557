package com.syrero.android.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.syrero.android.R;
import com.syrero.android.loaders.SimpleImageAdapter;
import com.syrero.android.model.PhotoSelectionContainer;
import com.syrero.android.utils.ItemClickSupport;
import com.syrero.android.utils.TypefaceUtils;
import com.syrero.android.view.HorizontalRecyclerViewItemDecorator;

/**
 * Shows the shared photo selection as a horizontal strip, or a placeholder text when it is empty.
 * Tapping a photo removes it from the selection.
 */
public class SelectedPhotosContainerFragment extends BusableFragment implements PhotoSelectionContainer.PhotoSelectionListener {

    private static final String TAG = SelectedPhotosContainerFragment.class.getSimpleName();

    // Name of event to send through activity bus when photo selection is done
    public static final String EVENT_NAME_PHOTO_SELECTION_DONE = TAG + ".photoSelectionDone";


    // Constants used to know which child view to display
    private static final int CHILD_NO_PHOTOS = 0;
    /**
     * These indexes must match the child order inside the ViewSwitcher in the layout.
     */
    private static final int CHILD_PHOTOS = 1;

    // Container that holds photos
    private PhotoSelectionContainer mPhotoContainer;

    // View Switcher that is displayed with different views
    private ViewSwitcher mRootView = null;

    // Recycler view that displays the selected photos
    private RecyclerView mRecyclerView;

    // Layout manager used for recycler view
    private LinearLayoutManager mLayoutManager;

    // Adapter used to populate recycler view with photos
    private SimpleImageAdapter mAdapter = null;

    // Text shown when no photos are selected, and the button that finishes the selection
    private TextView mNoPhotos = null;
    private ImageButton mDoneButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be a ViewSwitcher, or this cast fails.
        mRootView = (ViewSwitcher) inflater.inflate(R.layout.fragment_selected_photos_container, null, false);
        return mRootView;
    }

    /**
     * Updates views of the fragment to display a different child view
     */
    private void updateViews() {
        // If container has photos, display recycler view
        if (mPhotoContainer.size() > 0) {
            // Only switch if the child being sent isn't already the one being displayed
            if (mRootView.getDisplayedChild() != CHILD_PHOTOS) {
                mRootView.setDisplayedChild(CHILD_PHOTOS);
            }
            // Display the no photos view if there are no photos
        } else {
            // Only switch if the child being sent isn't already the one being displayed
            if (mRootView.getDisplayedChild() != CHILD_NO_PHOTOS) {
                // Drops the item views of the last removed photos before the placeholder is shown.
                mRecyclerView.removeAllViews();
                mRootView.setDisplayedChild(CHILD_NO_PHOTOS);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This is a shared instance, so additions and removals made by other screens arrive here
        // through the listener.
        mPhotoContainer = PhotoSelectionContainer.getInstance(getActivity());

        // Initialize views of the fragment
        mNoPhotos = (TextView) mRootView.findViewById(R.id.fragment_selected_photos_no_photos);
        mDoneButton = (ImageButton) mRootView.findViewById(R.id.fragment_selected_photos_done_button);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send event through bus when selection is done
                activityBus.post(EVENT_NAME_PHOTO_SELECTION_DONE, null);
            }
        });
        TypefaceUtils.setTypeFace(mNoPhotos);

        // The recycler view and adapter must exist before updateViews runs and before the listener
        // is registered, because both paths use them.
        initRecyclerView();
        updateViews();
        // From here on, every add or remove in the container calls onPhotoAdded or onPhotoDeleted,
        // until the view is destroyed.
        mPhotoContainer.addListener(this);
    }

    @Override
    public void onDestroyView() {
        mPhotoContainer.removeListener(this);
        super.onDestroyView();
    }

    /**
     * Initializes Recycler views to display photos and sets up click listener to
     * delete photos on click
     */
    private void initRecyclerView() {
        // Initialize recycler view
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.fragment_selected_photos_recycler_view);
        // Sets layout manager to horizontal orientation
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Adds item decorator to recycler view
        mRecyclerView.addItemDecoration(new HorizontalRecyclerViewItemDecorator(getActivity(), getActivity().getResources().getDimension(R.dimen.divider_width), false));
        mRecyclerView.getItemAnimator().setAddDuration(150);
        mRecyclerView.getItemAnimator().setRemoveDuration(150);

        setUpData();
    }

    @Override
    public void onPhotoAdded(String filePath) {
        // Switch to the strip before inserting the item, so the first photo added to an empty
        // selection is shown.
        updateViews();
        mRecyclerView.scrollToPosition(0);
        mAdapter.addItem(filePath);
    }


    @Override
    public void onPhotoDeleted(String filePath) {
        // The adapter drops the item before updateViews checks the size, so removing the last
        // photo switches to the placeholder.
        mAdapter.deleteItem(filePath);
        updateViews();
    }


    public void setUpData(){
        // Refreshes the container before all() is read, so the adapter starts from the current
        // selection.
        mPhotoContainer.refresh();

        // Sets up adapter to fill recycler view when launched
        mAdapter = new SimpleImageAdapter(
                getActivity(),
                getResources().getDimension(R.dimen.selected_photos_bottom_row_height),
                PhotoSelectionContainer.getInstance(getActivity()).all(),
                mRecyclerView
        );

        // Sets adapter to recycler view
        mRecyclerView.setAdapter(mAdapter);

        ItemClickSupport clickSupport = ItemClickSupport.addTo(mRecyclerView);
        clickSupport.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                // The position can be NO_POSITION while the tapped view is being removed.
                if (position != RecyclerView.NO_POSITION) {
                    // Removal goes through the container. The adapter is then updated by the
                    // onPhotoDeleted callback, not here.
                    mPhotoContainer.remove(mAdapter.getFilePathAt(position));
                }
            }
        });
    }

}
