package com.syrero.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the solid-coloured JPEG pictures that the tests' MediaStore serves, and draws views as the
 * screen shows them.
 */
public final class Pictures {

	private Pictures() {
	}

	/**
	 * Writes folder/name as a JPEG of one colour, modified at the given second (newest first in the
	 * app's lists).
	 */
	public static File write(File folder, String name, int color, int width, int height, long modifiedSecond)
			throws IOException {
		folder.mkdirs();
		File file = new File(folder, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		file.setLastModified(modifiedSecond * 1000);
		return file;
	}

	/**
	 * Draws the view into a bitmap of its size.
	 */
	public static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
