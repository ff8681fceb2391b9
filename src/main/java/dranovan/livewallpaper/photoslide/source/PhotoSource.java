/*
 * Base for a per-client photo source: initialize and reset do nothing unless a subclass overrides
 * them, so only nextPhoto must be written.
 */
package dranovan.livewallpaper.photoslide.source;

/**
 * A source of photos, made by a PhotoSourceService for one client. The client initializes it with
 * the key that its picker returned, asks nextPhoto() from a worker thread (it may block), and resets
 * it when it stops using it or before initializing it again.
 */
public abstract class PhotoSource {
	protected void initialize(String key, SourceOptions options) {
	}

	protected void reset() {
	}

	public abstract PhotoItem nextPhoto();
}
