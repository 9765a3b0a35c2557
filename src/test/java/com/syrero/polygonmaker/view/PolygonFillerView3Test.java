package com.syrero.polygonmaker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.syrero.android.Pictures;
import com.syrero.android.R;
import com.syrero.polygonmaker.model.Polygon;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.syrero.polygonmaker.model.shape.RegularShape;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PolygonFillerView3Test {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private final List<String> mTaps = new ArrayList<>();
	private Polygon mTapped;

	@Test
	public void aTapOnACellTellsWhetherItHoldsAPhoto() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String templates = new Scanner(activity.getResources().openRawResource(R.raw.one_one), "UTF-8")
				.useDelimiter("\\A").next();
		String template = new JsonParser().parse(templates).getAsJsonArray().get(0).toString();
		PolygonFillerView3 view = new PolygonFillerView3(activity);
		view.setPolyCanvas(new Gson().fromJson(template, PolygonCanvas.class));
		view.setCallbacks(new Recorder());
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 400);
		RectF cell = view.getResizedPolygonCanvas().getPolygons().get(0).getBounds();

		tap(view, cell.centerX(), cell.centerY());
		File photo = Pictures.write(mFolder.getRoot(), "red.jpg", Color.RED, 100, 200, 1000);
		assertTrue(view.setImageToPolygonHit(photo.getPath(), photo.getPath(), mTapped));
		view.cancelEditing();
		tap(view, cell.centerX(), cell.centerY());

		assertEquals("[empty, image]", mTaps.toString());
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private class Recorder implements PolygonFillerView3.Callbacks {
		@Override
		public void onEmptyPolyTapped(Polygon poly) {
			mTaps.add("empty");
			mTapped = poly;
		}

		@Override
		public void onImagePolyTapped(Polygon poly) {
			mTaps.add("image");
			mTapped = poly;
		}

		@Override
		public void onImageShapeTapped(RegularShape shape) {
			mTaps.add("image shape");
		}

		@Override
		public void onEmptyShapeTapped(RegularShape shape) {
			mTaps.add("empty shape");
		}

		@Override
		public void onShapeLongTapped(RegularShape shape) {
			mTaps.add("long shape");
		}
	}
}
