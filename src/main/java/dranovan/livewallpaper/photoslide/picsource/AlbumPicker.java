/*
 * Loads the album's pictures once, when initialized, through PickService's media store query, and
 * hands them out in a cycle. Pictures added later appear only after the next initialize.
 */
package dranovan.livewallpaper.photoslide.picsource;

import android.provider.MediaStore;

import dranovan.livewallpaper.photoslide.source.PhotoItem;
import dranovan.livewallpaper.photoslide.source.PhotoSource;
import dranovan.livewallpaper.photoslide.source.SourceOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the media store album whose bucket id is its key, in turn.
 */
class AlbumPicker extends PhotoSource {
	final PickService service;
	private List<PhotoItem> photos = new ArrayList<PhotoItem>();
	private int index;

	AlbumPicker(PickService service) {
		this.service = service;
	}

	/**
	 * Subclasses override this to choose pictures by another selection. The key is passed as a
	 * bound argument.
	 */
	List<PhotoItem> query(String key) {
		return service.queryPictures(MediaStore.Images.ImageColumns.BUCKET_ID + " = ?", new String[] { key });
	}

	@Override
	protected void initialize(String key, SourceOptions options) {
		super.initialize(key, options);
		photos = query(key);
		index = 0;
	}

	@Override
	public PhotoItem nextPhoto() {
		if (photos.isEmpty()) {
			// An empty album gives null, and the slideshow keeps what it shows.
			return null;
		}
		if (index >= photos.size()) {
			// Wraps around: three photos are given as 0, 1, 2, 0, 1 and so on.
			index = 0;
		}
		return photos.get(index++);
	}
}
