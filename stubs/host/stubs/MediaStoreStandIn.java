// Stand-in for the device's MediaStore, which Robolectric lacks: a content provider for the "media"
// authority that serves the image files of the folders it is given (columns _id, _data, bucket_id,
// bucket_display_name, date_modified, as Android fills them) from an SQLite table, so that the app's
// queries, their selections, "distinct" projections and sort orders run on it as written.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MediaStoreStandIn extends ContentProvider {

	private static final List<File> sFolders = new ArrayList<>();

	private SQLiteDatabase mDb;

	/**
	 * The folders whose pictures are served, each with its sub-folders. The table is read anew from
	 * them at each query, so pictures saved meanwhile show as after a media scan.
	 */
	public static synchronized void serve(File... folders) {
		sFolders.clear();
		for (File folder : folders) {
			sFolders.add(folder);
		}
	}

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, bucket_id INTEGER,"
				+ " bucket_display_name TEXT, date_modified INTEGER)");
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<File> folders;
		synchronized (MediaStoreStandIn.class) {
			folders = new ArrayList<>(sFolders);
		}
		Set<String> present = new HashSet<>();
		for (File folder : folders) {
			scan(folder, present);
		}
		Cursor existing = mDb.query("images", new String[] {"_data"}, null, null, null, null, null);
		while (existing.moveToNext()) {
			if (!present.contains(existing.getString(0))) {
				mDb.delete("images", "_data=?", new String[] {existing.getString(0)});
			}
		}
		existing.close();
		return mDb.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	private void scan(File folder, Set<String> present) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase(Locale.ROOT);
			if (file.isDirectory()) {
				scan(file, present);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				String path = file.getAbsolutePath();
				present.add(path);
				ContentValues values = new ContentValues();
				values.put("_data", path);
				// Android's bucket id: the hash of the lower-cased path of the picture's folder.
				values.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
				values.put("bucket_display_name", folder.getName());
				values.put("date_modified", file.lastModified() / 1000);
				if (mDb.update("images", values, "_data=?", new String[] {path}) == 0) {
					mDb.insert("images", null, values);
				}
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/image";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
