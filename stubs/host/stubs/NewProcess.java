// Stand-in for a new process at each start of the app: on a device every start of the app has fresh
// statics, while Robolectric runs all tests in one class loader. Before each test's application is
// created, the app's singletons are dropped (or, where final, set back to new), as a new process has them.
// Registered in src/test/resources/META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
package stubs;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class NewProcess implements TestEnvironmentLifecyclePlugin {

	private static final String[][] SINGLETONS = {
			{"com.syrero.android.model.AppPreferences", "sInstance", "sSharedPrefs"},
			{"com.syrero.android.model.PhotoSelectionContainer", "sInstance", "sImageDiskCacheManager"},
			{"com.syrero.android.model.ThumbCache", "sInstance"},
			{"com.syrero.android.model.TemplateFilter", "sFilter"},
			{"com.syrero.imagepicker.loader.ImageDiskCacheManager", "instance"},
			{"com.syrero.imagepicker.loader.ImageDiskCacheManager2", "instance"},
	};

	/**
	 * False until the first start in this class loader, which finds every class new.
	 */
	private static boolean sStartedBefore;

	@Override
	public void onSetupApplicationState() {
		if (!sStartedBefore) {
			// Nothing to drop yet; the classes are left for the app to load, after the native
			// graphics that some of their statics need.
			sStartedBefore = true;
			return;
		}
		try {
			for (String[] singleton : SINGLETONS) {
				Class<?> type = Class.forName(singleton[0], true, getClass().getClassLoader());
				for (int i = 1; i < singleton.length; i++) {
					Field field = type.getDeclaredField(singleton[i]);
					field.setAccessible(true);
					if (!Modifier.isFinal(field.getModifiers())) {
						field.set(null, null);
					} else {
						renew(field.get(null));
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gives a final singleton the instance fields of a newly made one.
	 */
	private static void renew(Object instance) throws ReflectiveOperationException {
		Constructor<?> constructor = instance.getClass().getDeclaredConstructor();
		constructor.setAccessible(true);
		Object fresh = constructor.newInstance();
		for (Field field : instance.getClass().getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				field.set(instance, field.get(fresh));
			}
		}
	}
}
