// Stand-in for the device's media scanner, which Robolectric leaves out (its MediaScannerConnection
// only records the paths): a scanned file is looked up in the MediaStore stand-in, which serves the
// external storage, and the caller is told its content URI (null when it is not there), as Android does.
// Registered for all tests in src/test/resources/robolectric.properties.
package stubs;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn {

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			MediaScannerConnection.OnScanCompletedListener callback) {
		for (String path : paths) {
			Uri uri = null;
			Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
					new String[] {path}, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
				}
				cursor.close();
			}
			if (callback != null) {
				callback.onScanCompleted(path, uri);
			}
		}
	}
}
