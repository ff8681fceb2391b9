/*
 * Reuses AlbumSource's list and duplicate check, keyed by each picture's parent folder.
 */
package dranovan.livewallpaper.photoslide.picsource;

import android.database.Cursor;

import java.io.File;

/**
 * Lists the folders that hold the media store's pictures; the one tapped is returned with
 * FolderDirectPickService and its path.
 */
public class FolderSource extends AlbumSource {
	@Override
	Class<?> serviceClass() {
		return FolderDirectPickService.class;
	}

	@Override
	String[] entryOf(Cursor cursor) {
		// /sdcard/DCIM/a.jpg gives the key /sdcard/DCIM and the name DCIM.
		File folder = new File(cursor.getString(2)).getParentFile();
		return new String[] { folder.getPath(), folder.getName() };
	}
}
