/*
 * Reuses AlbumPicker's cycling and changes only the query, to a path-prefix match on the DATA
 * column.
 */
package dranovan.livewallpaper.photoslide.picsource;

import android.provider.MediaStore;

import dranovan.livewallpaper.photoslide.source.PhotoItem;

import java.util.List;

/**
 * The media store's pictures in the folder whose path is its key (not in its sub-folders), in turn.
 */
class FolderPicker extends AlbumPicker {
	FolderPicker(PickService service) {
		super(service);
	}

	@Override
	List<PhotoItem> query(String key) {
		String data = MediaStore.Images.ImageColumns.DATA;
		// For the key /sdcard/DCIM, /sdcard/DCIM/a.jpg matches the first pattern, and
		// /sdcard/DCIM/x/b.jpg is excluded by the second.
		return service.queryPictures(data + " LIKE ? AND " + data + " NOT LIKE ?",
				new String[] { key + "/%", key + "/%/%" });
	}
}
