/*
 * Writes center-fitted JPEG copies of picked image files into a per-session folder under the app
 * cache on a thread pool, and collects the results. startSession must come first: it creates the
 * folder, the pool and fresh tracking maps, and empties the other cache folders. addToCopyQueue
 * and removeFromCopyQueue then start or undo copies, and getResults or getFinishedPaths block
 * until every queued copy finishes. endSession stops the pool and drops the session state. The
 * calling thread and the workers share the tracking maps, which is why they are concurrent maps.
 */
package com.syrero.imagepicker.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.syrero.android.logger.Logger;
import com.syrero.imagepicker.ImagePickerResult;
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
public class ImageDiskCacheManager {
	private static final String TAG = ImageDiskCacheManager.class.getSimpleName();
	private ExecutorService executorService = null;
	private final File mParentDir;
	private File mSessionDir;
	private ConcurrentHashMap<File, Future> fileFutures = new ConcurrentHashMap<File, Future>();
	private ConcurrentHashMap<File, File> sourcesToDestinations = new ConcurrentHashMap<File, File>();
	private float[] mMinWidths;
	private float[] mMinHeights;

	private volatile boolean mSessionStarted = false;
	private static ImageDiskCacheManager instance;

	/**
	 * Per source path, the sizes computed for the size-array entries after the first, as flat
	 * width/height pairs; startSession does not replace this map, so entries persist across
	 * sessions.
	 */
	private ConcurrentHashMap<String, int[]> mResDimens = new ConcurrentHashMap<String, int[]>();

	private ImageDiskCacheManager(Context context) {
		super();
		mParentDir = context.getCacheDir();
	}

	/**
	 * Returns singleton class instance
	 */
	public static ImageDiskCacheManager getInstance(Context context) {
		// Double-checked locking around one instance, built from the application context, which
		// outlives any single caller.
		if (instance == null) {
			synchronized (ImageDiskCacheManager.class) {
				if (instance == null) {
					instance = new ImageDiskCacheManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * With root true only the contents of a directory are deleted and the directory itself stays;
	 * a plain file passed with root true is left untouched.
	 */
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
	 * Starts a session whose files are written to the given cache
	 * subdirectory; the other cache directories are cleared in the background.
	 */
	public void startSession(final int numPolygons, final float[] minWidths, final float[] minHeights,
			final String dirName) {
		fileFutures = new ConcurrentHashMap<File, Future>();
		sourcesToDestinations = new ConcurrentHashMap<File, File>();
		// one extra thread for the cleanup task below
		executorService = Executors.newFixedThreadPool(numPolygons + 1);
		mSessionDir = new File(mParentDir, dirName);
		mSessionDir.mkdirs();
		mSessionStarted = true;
		mMinWidths = minWidths;
		mMinHeights = minHeights;
		// Start a delete operation that deletes previous session's files in
		// another thread
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				// Every other entry of the cache directory is emptied but kept; the name match
				// ignores case.
				for (File child : mParentDir.listFiles()) {
					if (child.getName().equalsIgnoreCase(dirName)) {
						Logger.d(TAG, "Ignoring current session directory:" + dirName);
						continue;
					}
					Logger.d(TAG, "Deleting directory:" + child.getName());
					deleteRecursive(child, true);
				}
			}
		});

	}

	public void endSession() {
		fileFutures.clear();
		sourcesToDestinations.clear();
		executorService.shutdownNow();
		mSessionStarted = false;
		mSessionDir = null;
		mMinHeights = null;
		mMinWidths = null;
	}

	public void addToCopyQueue(final File f) {
		if (!mSessionStarted) {
			Log.e(TAG, "Session not started, but requested to queue");
			return;
		}
		Logger.d(TAG, "Requested copy:" + f);
		// The session's folder and sizes as queued, so a task still running after endSession
		// keeps them.
		final File sessionDir = mSessionDir;
		final float[] minWidths = mMinWidths;
		final float[] minHeights = mMinHeights;
		Future<?> future = executorService.submit(new Runnable() {

			@Override
			public void run() {
				// Kept under the source's whole path, so sources of one name from different folders
				// get copies of their own.
				File dest = new File(sessionDir, f.getAbsolutePath());
				dest.getParentFile().mkdirs();
				// Index 0 of the size arrays sets the stored JPEG; later indices only feed the
				// dimension list below.
				float minWidth = minWidths[0];
				float minHeight = minHeights[0];
				// Recorded before the write starts, so removeFromCopyQueue can delete the
				// destination even while this task is still running.
				sourcesToDestinations.put(f, dest);
				OutputStream outStream = null;
				String tagName = TAG + Thread.currentThread().getName();

				try {
					outStream = new FileOutputStream(dest);
					Bitmap outPut = BitmapUtils.centerFitTarget(f, minWidth, minHeight);
					outPut.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					Logger.d(tagName, "Finished compression:" + dest);
					outPut.recycle();
				} catch (IOException e) {
					Logger.d(tagName, "File copy failed:" + f);
				} finally {
					if (outStream != null) {
						try {
							outStream.close();
						} catch (IOException e) {
						}
					}
				}

				Logger.d(tagName, "Now computing multiple resolution dimens");
				// Two ints per extra size. With three entries in minWidths, dimens holds the width
				// and height for index 1, then for index 2, four values in all.
				int[] dimens = new int[(minWidths.length - 1) * 2];
				for (int i = 1; i < minWidths.length; i++) {
					int[] target = BitmapUtils.centerFitTargetBoundsOnly(f, minWidths[i], minHeights[i]);
					dimens[(i - 1) * 2] = target[0];
					dimens[((i - 1) * 2) + 1] = target[1];
				}
				mResDimens.put(f.getAbsolutePath(), dimens);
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
			if (!future.isCancelled() && !future.isDone()) {
				// cancel(true) interrupts a running task; the destination is deleted below whether
				// or not the task got that far.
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
		// Removed files are already gone from fileFutures, so only copies still queued are waited
		// on.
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

		// Returns the live map, so later add or remove calls change what the caller sees.
		return sourcesToDestinations;
	}

	public ImagePickerResult getResults() {
		// Null when nothing has been queued in this session.
		if (fileFutures.isEmpty()) {
			return null;
		}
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

		String[] original = new String[sourcesToDestinations.size()];
		String[] screen = new String[sourcesToDestinations.size()];
		int i = 0;
		// Both arrays are filled in one pass over the same entries, so original[i] and screen[i]
		// always describe one copy.
		for (Map.Entry<File, File> entry : sourcesToDestinations.entrySet()) {
			original[i] = entry.getKey().getAbsolutePath();
			screen[i] = entry.getValue().getAbsolutePath();
			i++;
		}
		return new ImagePickerResult(original, screen, mResDimens);
	}
}
