/*
 * Converts a photo to and from a Bundle under the keys uri and orientation, so it can travel in
 * Android's Bundle form.
 */
package dranovan.livewallpaper.photoslide.source;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Contains information about a single photo and its orientation
 * 
 */
public class PhotoItem {
	private Uri uri;
	private int orientation;

	private static final String ORIENTATION_KEY = "orientation";

	private static final String URI_KEY = "uri";

	/**
	 * An empty item has a null URI and orientation 0, the same defaults that fromBundle leaves
	 * when the keys are absent.
	 */
	public PhotoItem() {
		this(null, 0);
	}

	public PhotoItem(Uri uri) {
		this(uri, 0);
	}

	public PhotoItem(Uri uri, int orientation) {
		this.uri = uri;
		this.orientation = orientation;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	static PhotoItem fromBundle(Bundle bundle) {
		PhotoItem photo = new PhotoItem();
		Parcelable uri = bundle.getParcelable(URI_KEY);
		// A missing value or one that is not a Uri leaves the URI null instead of failing.
		if (uri != null && uri instanceof Uri) {
			photo.uri = (Uri) uri;
		}
		photo.orientation = bundle.getInt(ORIENTATION_KEY, 0);
		return photo;
	}

	Bundle toBundle() {
		Bundle bundle = new Bundle();
		// A null URI is stored as a null entry, which fromBundle reads back as null.
		bundle.putParcelable(URI_KEY, uri);
		bundle.putInt(ORIENTATION_KEY, orientation);
		return bundle;
	}

}
