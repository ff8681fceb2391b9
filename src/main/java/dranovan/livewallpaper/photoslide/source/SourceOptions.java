/*
 * Immutable pair of counts that the wallpaper passes to a source, packed into a Bundle under two
 * fixed keys for the binder trip and unpacked on the service side.
 */
package dranovan.livewallpaper.photoslide.source;

import android.os.Bundle;

/**
 * Options that the wallpaper gives a source when it initializes it.
 */
public class SourceOptions {
	private static final String MAX_COUNT_KEY = "maxCount";
	private static final String IMAGE_COUNT_KEY = "imageCount";

	private final int maxCount;
	private final int imageCount;

	/**
	 * @param maxCount how many picture URLs a source keeps queued
	 * @param imageCount the length a source assumes for a fetched list until one arrives
	 */
	public SourceOptions(int maxCount, int imageCount) {
		this.maxCount = maxCount;
		this.imageCount = imageCount;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public int getImageCount() {
		return imageCount;
	}

	static SourceOptions fromBundle(Bundle bundle) {
		// Bundle.getInt gives 0 for a missing key, so a Bundle lacking either entry yields a count
		// of 0.
		return new SourceOptions(bundle.getInt(MAX_COUNT_KEY), bundle.getInt(IMAGE_COUNT_KEY));
	}

	/**
	 * Paired with fromBundle; both are package-private because only the connection and the service
	 * move options across the binder.
	 */
	Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt(MAX_COUNT_KEY, maxCount);
		bundle.putInt(IMAGE_COUNT_KEY, imageCount);
		return bundle;
	}
}
