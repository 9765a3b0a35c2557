/*
 * Sets up app-wide services when the process starts: logging, lifecycle callbacks, crash
 * reporting, analytics and the upgrade of seeded assets. It also owns the analytics tracker that
 * GAUtils reads. It names the folder on external storage where images are saved and builds the
 * file for each save. Logger is ready first, because attachBaseContext runs before onCreate. The
 * folder name is set at the end of onCreate, and both folder methods depend on it.
 */
package com.syrero.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.veldevo.activitybus.ActivityBusLifeCycleHandler;
import com.syrero.android.logger.Logger;
import com.syrero.android.model.SeededAssetsVersionManager;
import com.syrero.android.model.ThumbCache;
import com.syrero.android.utils.ActivityLifecycleStateDebugger;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SyreRoApplication extends Application {

	private static final String APPLICATION_NAME_TAG = "SyreRo";

	private static final String TAG = SyreRoApplication.class.getSimpleName();
	
	/**
	 * Gives a 14-digit timestamp down to the second. Two saves in the same second therefore get
	 * the same file name.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

	private String rootDirName = null;

	private Tracker mTracker;

	/**
	 * Set after registration so that initGoogleAnalytics does its work once per process.
	 */
	private volatile boolean mIsGoogleAnalyticsInitialized;

	@Override
	public void onCreate() {

		super.onCreate();
		// Two lifecycle callbacks are added here, and initGoogleAnalytics adds the third.
		registerActivityLifecycleCallbacks(new ActivityLifecycleStateDebugger());
		registerActivityLifecycleCallbacks(new ActivityBusLifeCycleHandler());
		Fabric.with(this, new Crashlytics());
		initGoogleAnalytics();

		SeededAssetsVersionManager seededAssetManager = new SeededAssetsVersionManager();
		seededAssetManager.upgrade(this);
		// The folder under external storage takes the app_name string resource as its name.
		rootDirName = getResources().getString(R.string.app_name);
	}
	
	/**
	 * Returns the file to save the image
	 */
	public File getFileToSave() {
		// Each call makes sure the folder exists, then names the file after the current time with
		// a .jpg extension.
		File root = initRootDir();
		String formattedString = SDF.format(new Date());
		return new File(root, formattedString + ".jpg");
	}
	
	/**
	 * Returns the root directory
	 */
	public String getRootDirectory() {		
		return initRootDir().getAbsolutePath();
	}
	
	
	private File initRootDir() {
		// Each call checks the folder and creates it, with any missing parents, only if it is
		// absent.
		File file = new File(Environment.getExternalStorageDirectory(), rootDirName);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/*
	 * Attaching the log helpers
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so the Logger calls made in onCreate and getTracker already have a
		// tag.
		Logger.initialize(APPLICATION_NAME_TAG, true);
	}

	/**
	 * Initializes google analytics once and registers activity tracking
	 */
	public void initGoogleAnalytics() {
		// The flag keeps the start/stop handler from being registered twice. If it were, every
		// screen would be reported twice.
		if (!mIsGoogleAnalyticsInitialized) {
			getTracker();
			registerActivityLifecycleCallbacks(new GoogleAnalyticsLifeCycleHandler());
			mIsGoogleAnalyticsInitialized = true;
		}
	}

	/**
	 * Creates the tracker on first call from the ga_tracker XML settings and turns on advertising
	 * id collection. Later calls return the same instance.
	 */
	public Tracker getTracker() {
		if (mTracker == null) {
			Logger.d(TAG, "Initializing google analytics");
			mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.ga_tracker);
			mTracker.enableAdvertisingIdCollection(true);
		}
		return mTracker;
	}

	public String getRootImageDirectoryName() {
		return rootDirName;
	}

	@Override
	public void onLowMemory() {
		Logger.d(TAG, "Received on low memory");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Logger.d(TAG, "Received trim memory with level:" + level);
		// Only levels above RUNNING_MODERATE clear the cache. For example, RUNNING_LOW (10) or
		// BACKGROUND (40) clears it, while RUNNING_MODERATE (5) itself does not.
		if (level > ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
			Logger.d(TAG, "Clearing thumb cache");
			ThumbCache.getInstance().removeAll();
		}
	}

	/**
	 * Only start and stop are reported to analytics, which is how it tracks each activity on
	 * screen. The other callbacks are left empty.
	 */
	public static class GoogleAnalyticsLifeCycleHandler implements ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {
			SyreRoApplication app = ((SyreRoApplication) activity.getApplication());
			GoogleAnalytics.getInstance(app).reportActivityStart(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			SyreRoApplication app = ((SyreRoApplication) activity.getApplication());
			GoogleAnalytics.getInstance(app).reportActivityStop(activity);
		}
	}
}
