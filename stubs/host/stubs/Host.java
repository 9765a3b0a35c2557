// Stand-in for the parts of Android's system that Robolectric leaves out, so that the app runs from its
// own start: it serves pictures through the MediaStore stand-in, runs the services that the app starts,
// hands bound services their real binder, installs a few plain other apps (a gallery, mail, chat, a paint
// app and photo-sharing apps, see OTHER_APPS) that answer the intents the app sends them, and follows the
// activities that the app starts.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ThreadPoolExecutor;

public final class Host {

	/**
	 * The device's other apps: a package name, then each intent it answers as "action mime-type".
	 */
	private static final String[][] OTHER_APPS = {
			{"org.example.gallery", Intent.ACTION_VIEW + " image/*", Intent.ACTION_EDIT + " image/*",
					Intent.ACTION_SEND + " image/*"},
			{"org.example.mail", Intent.ACTION_SEND + " message/rfc822", Intent.ACTION_SEND + " text/plain",
					Intent.ACTION_SEND + " image/*"},
			{"org.example.chat", Intent.ACTION_SEND + " text/plain", Intent.ACTION_SEND + " image/*"},
			{"org.example.paint", Intent.ACTION_EDIT + " image/*"},
			{"org.example.photoblog", Intent.ACTION_SEND + " image/*"},
			{"org.example.cloud", Intent.ACTION_SEND + " image/*"},
			{"org.example.pinboard", Intent.ACTION_SEND + " image/*"}};

	private Host() {
	}

	/**
	 * The host's part of the app's start, after Robolectric has created the application from the
	 * manifest: the MediaStore serves the given folders and the external storage, each bound service
	 * gets its real binder, and the services that the application started run.
	 */
	public static Application boot(File... pictureFolders) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The native graphics look up their JNI classes at the first decode of a file; done here on
		// the main thread, before the app decodes on several threads at once.
		File warmUp = new File(app.getCacheDir(), "warm-up.png");
		try (OutputStream out = new FileOutputStream(warmUp)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		BitmapFactory.decodeFile(warmUp.getAbsolutePath());
		warmUp.delete();
		File[] folders = new File[pictureFolders.length + 1];
		System.arraycopy(pictureFolders, 0, folders, 0, pictureFolders.length);
		folders[pictureFolders.length] = Environment.getExternalStorageDirectory();
		MediaStoreStandIn.serve(folders);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
		for (ServiceInfo serviceInfo : info.services) {
			Class<?> type = Class.forName(serviceInfo.name);
			if (IntentService.class.isAssignableFrom(type)) {
				continue;
			}
			Intent intent = new Intent(app, type);
			Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
			IBinder binder = service.onBind(intent);
			if (binder != null) {
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
						new ComponentName(app, type), binder);
			}
		}
		installOtherApps(app);
		settle();
		return app;
	}

	private static void installOtherApps(Application app) throws Exception {
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
		for (String[] other : OTHER_APPS) {
			ComponentName component = new ComponentName(other[0], other[0] + ".Main");
			packageManager.addActivityIfNotPresent(component);
			for (int i = 1; i < other.length; i++) {
				String[] actionAndType = other[i].split(" ");
				IntentFilter filter = new IntentFilter(actionAndType[0], actionAndType[1]);
				filter.addCategory(Intent.CATEGORY_DEFAULT);
				packageManager.addIntentFilterForActivity(component, filter);
			}
		}
	}

	/**
	 * Starts the launcher activity that the manifest names, as the device's launcher does.
	 */
	public static ActivityController<? extends Activity> launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> controller = start(intent);
		settle();
		return controller;
	}

	/**
	 * Starts the activity that the given activity asked for last, with the intent it gave.
	 */
	public static ActivityController<? extends Activity> next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		ActivityController<? extends Activity> controller = start(intent);
		settle();
		return controller;
	}

	/**
	 * Hands the result that a finished activity set to the activity that started it for a result.
	 */
	public static void returnResult(Activity finished, Activity caller) {
		ShadowActivity shadow = shadowOf(finished);
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
		settle();
	}

	private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Runs the main looper, the started services and the background work until all is quiet.
	 */
	public static void settle() {
		int quietRounds = 0;
		for (int round = 0; round < 500 && quietRounds < 5; round++) {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || pool.getActiveCount() > 0
					|| !pool.getQueue().isEmpty();
			shadowOf(Looper.getMainLooper()).idle();
			busy |= runStartedServices();
			quietRounds = busy ? 0 : quietRounds + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static boolean runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		boolean ran = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ran = true;
			try {
				Class<?> type = Class.forName(intent.getComponent().getClassName());
				if (IntentService.class.isAssignableFrom(type)) {
					Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create()
							.handleIntent().destroy();
				} else {
					Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return ran;
	}
}
