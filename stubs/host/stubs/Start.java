// The app's start under Robolectric, in place of a device: Robolectric creates the application from the
// manifest, Host does the system's part (MediaStore pictures from -Dpictures, services, binders), then
// the launcher activity starts and its screen is written to target/start.png.
// Run: mvn test -Dtest=Start -Dpictures=/path/to/pictures
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		Host.boot(new File(System.getProperty("pictures", "pictures")));
		Activity activity = Host.launch().get();
		// Two seconds pass, as on a device, so that the screen's entry animations end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.settle();
		File png = new File(System.getProperty("build.dir", "target"), "start.png");
		writeScreen(activity, png);
		System.out.println("Started " + activity.getClass().getName() + "; its screen is in " + png.getAbsolutePath());
	}

	/**
	 * Draws the activity's window into a PNG file.
	 */
	public static void writeScreen(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
