/*
 * File URIs are read through EXIF, since they have no media store row; other URIs query the
 * ORIENTATION column. Any exception gives 0.
 */
package dranovan.livewallpaper.photoslide.picsource;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Reads how far a picture must be turned: the EXIF orientation of a file, the media store's
 * orientation of a content URI.
 */
public class ImageOrientation {
	/** The degrees to turn the picture clockwise; 0 when unknown. */
	public static int readOrientation(ContentResolver resolver, Uri uri) {
		try {
			if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
				// Only the three plain rotations map to degrees; mirrored and other EXIF values
				// give 0.
				switch (new ExifInterface(uri.getPath()).getAttributeInt(
						ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
				}
			}
			// Other URIs are queried for the media store's ORIENTATION column.
			Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
					null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						// The first row's stored value is returned as it is, in degrees.
						return cursor.getInt(0);
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			// an unreadable file or an unknown column: the picture stays as it is
		}
		// Also reached when the query gives no cursor or no row.
		return 0;
	}
}
