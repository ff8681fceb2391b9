/*
 * Gives subclasses one query helper for the external media store. It returns content URIs built
 * from each row's id, ordered by date taken.
 */
package dranovan.livewallpaper.photoslide.picsource;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import dranovan.livewallpaper.photoslide.source.PhotoItem;
import dranovan.livewallpaper.photoslide.source.PhotoSourceService;

import java.util.ArrayList;

/**
 * A photo source service over the media store's pictures.
 */
public abstract class PickService extends PhotoSourceService {
	/** The media store's pictures that match the selection, each with its orientation. */
	final ArrayList<PhotoItem> queryPictures(String selection, String[] selectionArgs) {
		ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Only the id and orientation are fetched; a null cursor gives an empty list.
		Cursor cursor = getContentResolver().query(images,
				new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION },
				selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_TAKEN);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// An id of 42 gives EXTERNAL_CONTENT_URI/42, and its ORIENTATION value is used as
				// the degrees.
				photos.add(new PhotoItem(ContentUris.withAppendedId(images, cursor.getLong(0)), cursor.getInt(1)));
			}
			cursor.close();
		}
		return photos;
	}
}
