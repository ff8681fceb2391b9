/*
 * Opens ACTION_GET_CONTENT for any image, on first creation only, and turns the answer into the
 * result MultiPictureSetting expects: SinglePickService, the URI as key and a display name as
 * description. Any other outcome finishes without setting a result, which the settings screen
 * receives as a cancel.
 */
package dranovan.livewallpaper.photoslide.picsource;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import dranovan.livewallpaper.photoslide.source.PickerConstants;

/**
 * Lets the system's picture chooser pick one picture, returned with SinglePickService and its URI.
 */
public class SingleSource extends Activity {
	private static final int REQUEST_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state means the chooser is already open, so it is not launched a second time.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			// The last path segment is the fallback name when the provider gives no display name.
			String name = uri.getLastPathSegment();
			Cursor cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME },
					null, null, null);
			if (cursor != null) {
				// A non-null DISPLAY_NAME from the first row takes the place of the fallback.
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
			Intent result = new Intent();
			result.putExtra(PickerConstants.SERVICE_NAME, new ComponentName(this, SinglePickService.class));
			result.putExtra(PickerConstants.KEY, uri.toString());
			result.putExtra(PickerConstants.DESCRIPTION, name);
			setResult(RESULT_OK, result);
		}
		// The activity finishes in every case, with or without a result.
		finish();
	}
}
