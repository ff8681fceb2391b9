/*
 * Registers with SinglePickService when initialized and leaves when reset, so the service can
 * invalidate it. nextPhoto returns the same cached PhotoItem each time and rebuilds it, with a
 * fresh orientation, after an invalidation.
 */
package dranovan.livewallpaper.photoslide.picsource;

import android.net.Uri;

import dranovan.livewallpaper.photoslide.source.PhotoItem;
import dranovan.livewallpaper.photoslide.source.PhotoSource;
import dranovan.livewallpaper.photoslide.source.SourceOptions;

/**
 * One picture, whose URI is its key, read again when it changes.
 */
class PickRequest extends PhotoSource {
	final SinglePickService service;
	Uri uri;
	/**
	 * Volatile, so a clear from another thread is seen by the next nextPhoto.
	 */
	private volatile PhotoItem photo;

	PickRequest(SinglePickService service) {
		this.service = service;
	}

	/** The picture changed: the next photo reads it again. */
	final void invalidate() {
		photo = null;
	}

	@Override
	protected void initialize(String key, SourceOptions options) {
		super.initialize(key, options);
		uri = Uri.parse(key);
		photo = null;
		service.addRequest(this);
	}

	@Override
	protected void reset() {
		super.reset();
		service.removeRequest(this);
	}

	@Override
	public PhotoItem nextPhoto() {
		// A local copy is used, so a clear that lands between the check and the return cannot make
		// this return null.
		PhotoItem item = photo;
		if (item == null) {
			item = new PhotoItem(uri, ImageOrientation.readOrientation(service.getContentResolver(), uri));
			photo = item;
		}
		return item;
	}
}
