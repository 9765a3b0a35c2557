package com.syrero.polygonmaker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.syrero.polygonmaker.model.PaintingConfiguration;
import com.syrero.polygonmaker.model.PolyCanvasCompositeWrappers;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.syrero.polygonmaker.model.ResolutionConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.Host;

/**
 * The save tries the resolutions in the given order, through the bound SaveResolutionService, and
 * keeps the first that renders.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveResolutionCommandTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void fallsBackToTheNextLowerResolution() throws Exception {
		Application app = Host.boot(mFolder.getRoot());
		File jpeg = new File(mFolder.getRoot(), "collage.jpg");

		// A canvas that rounds to no pixels cannot be rendered, as a resolution too large for memory.
		assertTrue(save(app, new String[] {config(0.4f, 0.4f), config(64, 48), config(32, 24)}, jpeg));
		Bitmap saved = BitmapFactory.decodeFile(jpeg.getAbsolutePath());
		assertEquals(64, saved.getWidth());
		assertEquals(48, saved.getHeight());

		assertFalse(save(app, new String[] {config(0.4f, 0.4f), "{}"}, new File(mFolder.getRoot(), "none.jpg")));
		assertFalse(new File(mFolder.getRoot(), "none.jpg").exists());
	}

	@Test
	public void aJpegThatCannotBeWrittenIsNotSaved() throws Exception {
		Application app = Host.boot(mFolder.getRoot());

		// A full storage, as /dev/full, opens but takes no bytes.
		assertFalse(save(app, new String[] {config(64, 48)}, new File("/dev/full")));
	}

	/**
	 * A resolution configuration of an empty collage of one cell, of the given size.
	 */
	public static String config(float width, float height) {
		PaintingConfiguration paint = new PaintingConfiguration();
		paint.setBackgroundColor(Color.WHITE);
		return new ResolutionConfig(paint, new PolyCanvasCompositeWrappers(new PolygonCanvas(width, height), false)).toJson();
	}

	/**
	 * Saves off the main thread, as the save screen does, while the main thread hands over the binding.
	 */
	private static boolean save(final Application app, final String[] configs, final File jpeg) throws Exception {
		final boolean[] saved = new boolean[1];
		Thread saver = new Thread(new Runnable() {
			@Override
			public void run() {
				saved[0] = new SaveResolutionCommand().saveResolution(app, configs, jpeg.getAbsolutePath());
			}
		});
		saver.start();
		while (saver.isAlive()) {
			Host.settle();
		}
		return saved[0];
	}
}
