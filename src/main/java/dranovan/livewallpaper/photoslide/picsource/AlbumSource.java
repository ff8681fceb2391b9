/*
 * Queries every picture in the external media store, sorted by album name, and turns each row into
 * a key and a name through entryOf, keeping only the first row for each key. Subclasses change the
 * returned service and the entry. On a tap, the result carries the service component, the key and
 * the name as description, which MultiPictureSetting stores.
 */
package dranovan.livewallpaper.photoslide.picsource;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import dranovan.livewallpaper.photoslide.source.PickerConstants;

import java.util.ArrayList;

/**
 * Lists the media store's albums; the one tapped is returned with AlbumPickService and its bucket id.
 */
public class AlbumSource extends ListActivity {
	private final ArrayList<String> keys = new ArrayList<String>();
	private final ArrayList<String> names = new ArrayList<String>();

	/** The service that shows the chosen entry. */
	Class<?> serviceClass() {
		return AlbumPickService.class;
	}

	/** The key and the name of the cursor's picture's entry. */
	String[] entryOf(Cursor cursor) {
		// Columns 0 and 1 are the bucket id and the bucket display name from the projection in
		// onCreate.
		return new String[] { cursor.getString(0), cursor.getString(1) };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DATA is not used here; it is column 2 for FolderSource's entryOf.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.ImageColumns.BUCKET_ID,
						MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA },
				null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
		// With a null cursor, the list is shown empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String[] entry = entryOf(cursor);
				// Later rows with the same key are skipped, so keys and names stay parallel and
				// share the list's positions.
				if (!keys.contains(entry[0])) {
					keys.add(entry[0]);
					names.add(entry[1]);
				}
			}
			cursor.close();
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		Intent result = new Intent();
		result.putExtra(PickerConstants.SERVICE_NAME, new ComponentName(this, serviceClass()));
		// The position indexes keys and names alike, because both grew together.
		result.putExtra(PickerConstants.KEY, keys.get(position));
		result.putExtra(PickerConstants.DESCRIPTION, names.get(position));
		setResult(RESULT_OK, result);
		finish();
	}
}
