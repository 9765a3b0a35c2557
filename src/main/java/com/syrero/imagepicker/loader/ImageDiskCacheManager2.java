/*
 * Writes every picked image into one fixed images folder under the app cache, adding a 2-pixel
 * gray border around each center-fitted bitmap. startSession creates the worker pool and fresh
 * tracking maps but neither clears the folder nor picks a subfolder. addToCopyQueue and
 * removeFromCopyQueue start and undo copies, and getFinishedPaths waits for queued copies.
 * deleteFile removes a stored copy by its source path, with or without a session.
 */
package com.syrero.imagepicker.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.syrero.android.logger.Logger;
import com.syrero.imagepicker.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Singleton for storing files on disk
 */
public class ImageDiskCacheManager2 {
	private static final String IMAGE_CACHE_DIR_NAME = "images";
	private static final String TAG = ImageDiskCacheManager2.class.getSimpleName();
	private ExecutorService executorService = null;
	private final File mParentDir;
	private File mSessionDir;
	private ConcurrentHashMap<File, Future> fileFutures = new ConcurrentHashMap<File, Future>();
	private ConcurrentHashMap<File, File> sourcesToDestinations = new ConcurrentHashMap<File, File>();
	private volatile boolean mSessionStarted = false;
	private static ImageDiskCacheManager2 instance;
	/**
	 * One shared paint fills the border and draws the image; its gray color is set in the static
	 * block below.
	 */
	private static final Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		sPaint.setColor(Color.parseColor("#B2B2B2"));
	}

	private ImageDiskCacheManager2(Context context) {
		super();
		mParentDir = context.getCacheDir();
		// The folder is fixed for the life of the singleton and shared by every session.
		mSessionDir = new File(mParentDir, IMAGE_CACHE_DIR_NAME);
		mSessionDir.mkdirs();
	}

	/**
	 * Returns singleton class instance
	 */
	public static ImageDiskCacheManager2 getInstance(Context context) {
		if (instance == null) {
			synchronized (ImageDiskCacheManager2.class) {
				if (instance == null) {
					instance = new ImageDiskCacheManager2(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public static void deleteRecursive(File fileOrDirectory, boolean root) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child, false);
			}
		}

		if (!root) {
			Logger.d(TAG, "Deleting file:" + fileOrDirectory.getAbsolutePath());
			fileOrDirectory.delete();
		}
	}

	/**
	 * 
	 * @param numPolygons
	 *            number of worker threads
	 * 
	 */
	public void startSession(int numPolygons) {
		// Earlier copies on disk stay; only the tracking state starts fresh.
		fileFutures = new ConcurrentHashMap<File, Future>();
		sourcesToDestinations = new ConcurrentHashMap<File, File>();
		executorService = Executors.newFixedThreadPool(numPolygons);

		mSessionStarted = true;
	}

	public void endSession() {
		fileFutures.clear();
		sourcesToDestinations.clear();
		executorService.shutdownNow();
		mSessionStarted = false;
	}

	public void addToCopyQueue(final File f, final float width, final float height) {
		if (!mSessionStarted) {
			Log.e(TAG, "Session not started, but requested to queue");
			return;
		}
		Logger.d(TAG, "Requested copy:" + f);
		Future<?> future = executorService.submit(new Runnable() {

			@Override
			public void run() {
				// The raised priority stays on the pool thread for later tasks run on it.
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				// Kept under the source's whole path, so sources of one name from different folders
				// get copies of their own and deleteFile finds the copy from the source's path.
				File dest = new File(mSessionDir, f.getAbsolutePath());
				dest.getParentFile().mkdirs();
				sourcesToDestinations.put(f, dest);
				OutputStream outStream = null;

				try {
					outStream = new FileOutputStream(dest);
					Bitmap outPut = BitmapUtils.centerFitTarget(f, width, height);
					Bitmap.Config conf = Bitmap.Config.ARGB_8888;
					// The canvas is 4 pixels larger in each dimension and the image is drawn at
					// offset 2, leaving a 2-pixel gray frame: a 300x200 fit becomes a 304x204
					// JPEG.
					Bitmap bmp = Bitmap.createBitmap(outPut.getWidth() + 4, outPut.getHeight() + 4, conf);
					Canvas canvas = new Canvas(bmp);
					canvas.drawRect(0, 0, bmp.getWidth(), bmp.getHeight(), sPaint);
					canvas.drawBitmap(outPut, 2, 2, sPaint);
					// Saved at JPEG quality 80.
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
					Logger.d(TAG, "Finished compression:" + dest);
				} catch (IOException e) {
					Logger.d(TAG, "File copy failed:" + f);
				} finally {
					if (outStream != null) {
						try {
							outStream.close();
						} catch (IOException e) {
						}
					}
				}
			}
		});
		fileFutures.put(f, future);
	}

	public void removeFromCopyQueue(File f) {
		if (!mSessionStarted) {
			Log.e(TAG, "Session not started, but requested to remove from queue");
			return;
		}
		Logger.d(TAG, "Requested remove:" + f);
		if (fileFutures.containsKey(f)) {
			Future future = fileFutures.remove(f);
			// Interrupts a running copy; its destination, recorded at task start, is deleted
			// below.
			if (!future.isCancelled() && !future.isDone()) {
				future.cancel(true);
			}
		}

		if (sourcesToDestinations.containsKey(f)) {
			File dest = sourcesToDestinations.remove(f);
			dest.delete();
			Logger.d(TAG, "Removed dest:" + dest);
		}
	}

	public Map<File, File> getFinishedPaths() {
		for (File f : fileFutures.keySet()) {
			Future future = fileFutures.get(f);
			try {
				Logger.d(TAG, "Waiting for futures to complete:" + f);
				future.get();
			} catch (InterruptedException e) {
				Log.e(TAG, "Waiting for future failed:" + f);
			} catch (ExecutionException e) {
				Log.e(TAG, "Waiting for future failed:" + f);
			}
		}

		// Blocks until every still-queued copy ends, then returns the live map.
		return sourcesToDestinations;
	}

	public boolean deleteFile(String originalFile) {

		boolean isDeleted = false;

		// Looks up the whole path of originalFile inside the session directory; returns false
		// when no such file exists or the delete fails.
		File fileToDelete = new File(mSessionDir, new File(originalFile).getAbsolutePath());
		// For example, a source at /sdcard/a.jpg maps to images/sdcard/a.jpg inside the cache
		// directory, where addToCopyQueue wrote it.
		if (fileToDelete.exists()) {
			isDeleted = fileToDelete.delete();
			Logger.d(TAG, "Deleted file at:" + fileToDelete.getAbsolutePath());
		} else {
			Logger.d(TAG, "not exists file at:" + fileToDelete.getAbsolutePath());
		}

		return isDeleted;

	}
}
