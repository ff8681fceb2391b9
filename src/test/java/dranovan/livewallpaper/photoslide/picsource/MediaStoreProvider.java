/*
 * Serves picture rows from an in-memory SQLite table whose columns are the media store fields the
 * pickers and services read. A query on a URI ending in a number returns only that row. Any other
 * query uses the caller's selection. insert returns the new row's URI, update always targets the
 * row id in the URI, and getType always answers image/png.
 */
package dranovan.livewallpaper.photoslide.picsource;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The host's part for the tests: a stand-in media store of pictures, over an SQLite table. */
public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, so the rows last only as long as this provider
		// instance.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT,"
				+ " _data TEXT, _display_name TEXT, orientation INTEGER, datetaken INTEGER)");
		return true;
	}

	private static String[] byId(Uri uri) {
		return new String[] { String.valueOf(ContentUris.parseId(uri)) };
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// For example …/images/media/3 selects row 3 and ignores the caller's selection, while
		// …/images/media uses that selection.
		boolean one = uri.getLastPathSegment().matches("\\d+");
		return db.query("images", projection, one ? "_id = ?" : selection, one ? byId(uri) : args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("images", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("images", values, "_id = ?", byId(uri));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}
}
