/*
 * Shows the selected photos in a horizontal list during collage editing and turns user actions
 * into activityBus events. onCreateView runs init, which takes the shared PhotoSelectionContainer,
 * wires the done button, builds the recycler view and adapter, and registers as a selection
 * listener until onDestroyView. A tap on the first list position asks for more photos. A tap on
 * any other position posts that item's file path. Deletions reported by the container are
 * collected in photosToDelete, which callers read with getDeletedPhotos and reset with
 * clearDeletedPhotos.
 */
package com.syrero.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.syrero.android.R;
import com.syrero.android.loaders.SimpleWorkspaceImageAdapter;
import com.syrero.android.model.PhotoSelectionContainer;
import com.syrero.android.utils.ItemClickSupport;
import com.syrero.android.view.HorizontalRecyclerViewItemDecorator;

import java.util.ArrayList;

public class SelectedPhotosOnCollageActionsFragment extends BusableFragment implements PhotoSelectionContainer.PhotoSelectionListener {

    private static final String TAG = SelectedPhotosOnCollageActionsFragment.class.getSimpleName();

    /**
     * Event names are prefixed with the class's simple name. Only EVENT_IMAGE_SELECTED carries a
     * payload, a SelectedImageData.
     */
    public static final String EVENT_IMAGE_SELECTED = TAG + ".imageSelected";
    public static final String EVENT_ADD_MORE_PHOTOS = TAG + ".addMorePhotos";
    public static final String EVENT_DONE = TAG + ".done";

    // The 'hosting' view (passed back on onCreateView)
    LinearLayout mRootView = null;

    // Adapter used to populate recycler view with the selected photos
    private SimpleWorkspaceImageAdapter mAdapter = null;

    // Button that when clicked posts the done event
    private ImageButton mDoneButton = null;

    // Container that holds photos
    private PhotoSelectionContainer mPhotoContainer;

    // Recycler view that displays the selected photos
    private RecyclerView mRecyclerView;

    // Layout manager used for recycler view
    private LinearLayoutManager mLayoutManager;

    /**
     * Collects every path passed to onPhotoDeleted, in order and with any repeats. It is emptied
     * only by clearDeletedPhotos.
     */
    ArrayList<String> photosToDelete = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (LinearLayout) inflater.inflate(R.layout.fragment_selected_photos_layout, null, false);

        init();

        return mRootView;
    }



    private void init(){

        mPhotoContainer = PhotoSelectionContainer.getInstance(getActivity());

        mDoneButton = (ImageButton)mRootView.findViewById(R.id.selectedPhotosDoneButton);
        setDoneButtonOnClick();

        initRecyclerView();

        // Registered after the adapter exists, because both callbacks use mAdapter. The view's
        // destruction removes it again.
        mPhotoContainer.addListener(this);
    }

    @Override
    public void onDestroyView() {
        mPhotoContainer.removeListener(this);
        super.onDestroyView();
    }


    private void initRecyclerView() {
        // Initialize recycler view
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.selected_photos_recycler_view);
        // Sets layout manager to horizontal orientation
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Adds item decorator to recycler view
        mRecyclerView.addItemDecoration(new HorizontalRecyclerViewItemDecorator(getActivity(), getActivity().getResources().getDimension(R.dimen.divider_width), false));

        mRecyclerView.getItemAnimator().setAddDuration(300);
        mRecyclerView.getItemAnimator().setRemoveDuration(300);

        // The click listener is installed before the adapter exists. This works because mAdapter
        // is read only when an item is tapped.
        setRecyclerViewOnClick();
        setUpAdapter();
    }


    private void setUpAdapter(){
        // No photo list is passed to this adapter. On each add or delete the listener callbacks
        // call notifyDataSetChanged so it rebinds its rows.
        mAdapter = new SimpleWorkspaceImageAdapter(
                getActivity(),
                getResources().getDimension(R.dimen.collage_bottom_selected_photos_container),
                mRecyclerView
        );

        // Sets adapter to recycler view
        mRecyclerView.setAdapter(mAdapter);
    }


    private void setRecyclerViewOnClick(){
        ItemClickSupport clickSupport = ItemClickSupport.addTo(mRecyclerView);
        clickSupport.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                if (position != RecyclerView.NO_POSITION) {

                    // The first item asks for more photos, the others select an image
                    if(position == 0){

                        activityBus.post(EVENT_ADD_MORE_PHOTOS, null);

                    }else{
                        SelectedImageData data = new SelectedImageData();
                        // The path comes from the adapter at the tapped position, so for position
                        // 3 the adapter's entry 3 is posted.
                        data.pathToImage = mAdapter.getFilePathAt(position);
                        activityBus.post(EVENT_IMAGE_SELECTED, data);
                    }
                }
            }
        });

    }


    private void setDoneButtonOnClick(){
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityBus.post(EVENT_DONE, null);
            }
        });
    }


    public static final class SelectedImageData{
        public String pathToImage;
    }


    @Override
    public void onPhotoAdded(String filePath) {
        // The added path is not used here, and the whole list is rebound.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPhotoDeleted(String filePath) {
        // The path is recorded before the rebind, so getDeletedPhotos already includes it during
        // the redraw.
        photosToDelete.add(filePath);
        mAdapter.notifyDataSetChanged();
    }

    public ArrayList<String> getDeletedPhotos(){
        // Returns null rather than an empty list when nothing was deleted. Otherwise it returns
        // the field itself, not a copy, so a later clearDeletedPhotos also empties the list a
        // caller holds.
        return (photosToDelete.size() == 0) ? null : photosToDelete;
    }

    public void clearDeletedPhotos(){
        photosToDelete.clear();
    }
}
