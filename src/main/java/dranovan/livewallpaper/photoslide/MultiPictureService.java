/*
 * Hosts the slideshow wallpaper, creating a SlideshowWallpaperEngine for each request. It keeps
 * weak references to registered PictureSlideshow objects, so it can pass low-memory calls to them
 * without keeping them alive.
 */
package dranovan.livewallpaper.photoslide;

import android.service.wallpaper.WallpaperService;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.ListIterator;

public class MultiPictureService extends WallpaperService {
	private LinkedList<WeakReference<PictureSlideshow>> pictureRefs = new LinkedList<WeakReference<PictureSlideshow>>();

	final void register(final PictureSlideshow slideshow) {
		pictureRefs.add(new WeakReference<PictureSlideshow>(slideshow));
	}

	final void unregister(final PictureSlideshow picture) {
		final ListIterator<WeakReference<PictureSlideshow>> i = pictureRefs.listIterator();
		while (i.hasNext()) {
			final PictureSlideshow registered = i.next().get();
			// Reads as (not null and matching) or cleared: every matching entry, duplicates
			// included, is removed, and cleared references are pruned along the way.
			if (registered != null && picture == registered
					|| registered == null) {
				i.remove();
			}
		}
	}

	@Override
	public Engine onCreateEngine() {
		
		return new SlideshowWallpaperEngine(this);
	}
	@Override
	public void onLowMemory(){
		final ListIterator<WeakReference<PictureSlideshow>> i = pictureRefs.listIterator();
		while (i.hasNext()) {
			final PictureSlideshow picture = i.next().get();
			// Live slideshows get onLowMemory, and cleared references are removed in the same
			// pass.
			if (picture != null) {
				picture.onLowMemory();
			} else {
				i.remove();
			}
		}
	}
}
