/*
 * Shows collage templates from the template content provider in a grid and posts the tapped
 * template on the activity bus. The shared TemplateFilter drives the query: a CursorLoader builds
 * its selection from the filter's aspect hash and grid count. onResume restarts the loader
 * directly, and filter changes schedule a debounced restart through mHandler. Finished cursors go
 * to the inner CursorAdapter, whose rows are drawn by the shared CanvasViewBinder. The
 * ViewSwitcher shows either the grid or an empty-state text, depending on whether any rows came
 * back.
 */
package com.syrero.android.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.syrero.android.R;
import com.syrero.android.database.CollatroDBConstants;
import com.syrero.android.model.PolygonCanvasDbModel;
import com.syrero.android.model.TemplateFilter;
import com.syrero.android.utils.CanvasViewBinder;
import com.syrero.android.utils.TypefaceUtils;
import com.syrero.polygonmaker.view.PolygonTemplateView;

import java.util.ArrayList;

public class TemplateListFragment extends BusableFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, TemplateFilter.FilterChangeListener {

	private static final String TAG = TemplateListFragment.class.getSimpleName();

	public static final String EVENT_NAME_POLY_CANVAS_TAPPED = TAG +".polyCanvasTapped";

	/**
	 * Set in onAttach and cleared in onDetach, so the delayed restart in mHandler can tell whether
	 * the fragment still has an activity.
	 */
	private boolean mIsAttached;

	private static final int SEED_LOADER_ID = 2000;
	private static final int MSG_RESTART_LOADER = 1;
	/**
	 * Delay in milliseconds before a queued restart runs; each filter change inside this window
	 * pushes the restart back again.
	 */
	private static final long THROTTLE_DELAY = 150;

	/**
	 * Value in dp, converted to pixels in onCreateView and handed to CanvasViewBinder as padding.
	 */
	private static final float MAX_LINE_WIDTH = 8.0f;

	private static final String[] PROJECTION = {
			"_id",
			"template"
	};

	private ViewSwitcher mRootView;
	private GridView mGridView;
	private int mGridPadding = 0;
	private TemplatesCursorAdapter mAdapter;
	private TemplateFilter mFilter;


	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_RESTART_LOADER:
					// The delayed message can be handled after onDetach, and getLoaderManager
					// needs an attached activity, so the restart is skipped in that case.
					if (mIsAttached) {
						getLoaderManager().restartLoader(SEED_LOADER_ID, null, TemplateListFragment.this);
					}
					break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mIsAttached = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mIsAttached = false;
	}

	public static TemplateListFragment newInstance() {
		return new TemplateListFragment();
	}

	public void setFilter(TemplateFilter filter) {
		mFilter = filter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so filter changes are heard for the whole
		// fragment lifetime, including while its view is recreated.
		TemplateFilter.getFilter().addListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewSwitcher) inflater.inflate(R.layout.fragment_template_list, null, false);
		mGridView = (GridView) mRootView.findViewById(R.id.fragment_template_list_grid_view);
		// Converts 8 dp to pixels; at a density of 2.0 that is 16 px, and the cast truncates any
		// fractional part.
		mGridPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_LINE_WIDTH, getActivity().getResources().getDisplayMetrics());

		mGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem moves the adapter's cursor to this position and builds the model from
				// that row.
				PolygonCanvasDbModel model = mAdapter.getItem(position);
				// activityBus comes from BusableFragment; subscribers pick the tap up by the
				// EVENT_NAME_POLY_CANVAS_TAPPED name.
				activityBus.post(EVENT_NAME_POLY_CANVAS_TAPPED, model);
			}
		});

		TextView emptyView = (TextView) mRootView.findViewById(R.id.empty_grid_list_text);
		TypefaceUtils.setTypeFace(emptyView);

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, separately from the debounced restarts triggered by the filter
		// listener.
		getLoaderManager().restartLoader(SEED_LOADER_ID, null, TemplateListFragment.this);
	}

	@Override
	public void onDestroy() {
		// Clears the shared binder's cache, then unregisters to pair with the addListener call in
		// onCreate.
		CanvasViewBinder.instance.clearCache();
		TemplateFilter.getFilter().removeListener(this);
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = new CursorLoader(getActivity());
		loader.setUri(CollatroDBConstants.CollageTemplateContract.CONTENT_URI);

		ArrayList<String> selArgsList = new ArrayList<>();

		TemplateFilter filter = TemplateFilter.getFilter();

		// The aspect hash is always matched, and a grid limit is appended only when the filter is
		// not set to any. For example, aspect number 3 and 4 grids give "aspect_hash=? and
		// num_poly <= ?" with args {"3", "4"}; with any, only {"3"} is passed.
		String selection = "aspect_hash=?";
		selArgsList.add(String.valueOf(filter.getUniqueAspectRatioNumber()));

		if (!filter.isNumGridsAny()) {
			selection += " and num_poly <= ?";
			selArgsList.add(String.valueOf(filter.getNumGrids()));
		}

		final String[] selectionArgs = new String[selArgsList.size()];
		selArgsList.toArray(selectionArgs);

		loader.setSelection(selection);
		loader.setSelectionArgs(selectionArgs);
		// Templates with fewer polygons come first.
		loader.setSortOrder("num_poly asc");

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A non-empty result shows the grid (child 0). An empty one shows the text (child 1) and
		// leaves the adapter holding its previous cursor.
		if (cursor.getCount() > 0) {
			showGridView();
			// The adapter is created on the first non-empty load and later fed new cursors through
			// swapCursor. swapCursor does not close the old cursor, because CursorLoader manages
			// cursor lifetime.
			mAdapter = (TemplatesCursorAdapter) mGridView.getAdapter();
			if (mAdapter == null) {
				mAdapter = new TemplatesCursorAdapter(getActivity(), cursor, false);
				mGridView.setAdapter(mAdapter);
			} else {
				mAdapter.swapCursor(cursor);
			}
		} else {
			showEmptyView();
		}
	}

	private void showEmptyView() {
		mRootView.setDisplayedChild(1);
	}

	private void showGridView() {
		mRootView.setDisplayedChild(0);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}


	@Override
	public void onFilterChange() {
		// Throttle reloads while the filter keeps changing
		mHandler.removeMessages(MSG_RESTART_LOADER);
		// Removing the pending message first gives trailing-edge behaviour: three changes 100 ms
		// apart produce one restart, 150 ms after the last one.
		Message msg = Message.obtain();
		msg.what = MSG_RESTART_LOADER;
		mHandler.sendMessageDelayed(msg, THROTTLE_DELAY);
	}

	/**
	 * Binds template rows to PolygonTemplateView items and keeps a set of selected positions.
	 */
	private class TemplatesCursorAdapter extends CursorAdapter {

		private final Context mContext;
		/**
		 * Holds only positions marked true, because selectView deletes an entry instead of storing
		 * false.
		 */
		private SparseBooleanArray mSelectedItemsIds;

		public TemplatesCursorAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			mContext = context;
			mSelectedItemsIds = new SparseBooleanArray();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String polyCanvas = cursor.getString(cursor.getColumnIndex("template"));
			int type = cursor.getInt(cursor.getColumnIndex("template_type"));

			// newView stored the PolygonTemplateView as the row's tag, so rebinding needs no
			// findViewById.
			PolygonTemplateView polyView = (PolygonTemplateView) view.getTag();
			polyView.setUserTemplate(type == CollatroDBConstants.CollageTemplateContract.TYPE_TEMPLATE_USER_CREATED);
			// Recycled rows still show their previous template, so the view is reset before the
			// new one is bound.
			polyView.reset();
			// The binder is a single shared instance, so it is reconfigured with the current
			// column width and padding on every bind before drawing.
			CanvasViewBinder.instance
					.setUp(mContext, mGridView.getColumnWidth(), mGridPadding)
					.bind(polyCanvas, polyView);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.collage_template_list_item, null);
			PolygonTemplateView polyView = (PolygonTemplateView) v.findViewById(R.id.collage_template_list_item_view);
			v.setTag(polyView);
			return v;
		}

		public void selectView(int position, boolean value) {
			if (value)
				mSelectedItemsIds.put(position, value);
			else
				mSelectedItemsIds.delete(position);
			notifyDataSetChanged();
		}

		public void removeSelection() {
			// Replaces the array rather than clearing it, so a reference taken earlier from
			// getSelectedIds keeps the old selection.
			mSelectedItemsIds = new SparseBooleanArray();
			notifyDataSetChanged();
		}

		@Override
		public PolygonCanvasDbModel getItem(int position) {
			// Repositions the adapter's own cursor, then reads that row into a model.
			Cursor cursor = getCursor();
			cursor.moveToPosition(position);
			return PolygonCanvasDbModel.loadFromCursor(cursor);
		}

		@Override
		public long getItemId(int position) {
			Cursor cursor = getCursor();
			cursor.moveToPosition(position);
			// Returns the row's _id, which AdapterView also passes as the id argument to
			// onItemClick.
			return cursor.getLong(cursor.getColumnIndex("_id"));
		}

		public SparseBooleanArray getSelectedIds() {
			return mSelectedItemsIds;
		}
	}

}
