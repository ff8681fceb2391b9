/*
 * Creates one PictureSlideshow per engine in onCreate and destroys it in onDestroy, registering it
 * with the service in between, and forwards surface and visibility changes to it. A destroyed
 * surface is passed on as null with a zero size, so the slideshow stops drawing until a new
 * surface arrives.
 */
package dranovan.livewallpaper.photoslide;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The wallpaper's engine: hands its surface and visibility to a PictureSlideshow.
 */
class SlideshowWallpaperEngine extends WallpaperService.Engine {
	private final MultiPictureService service;
	private PictureSlideshow slideshow;

	SlideshowWallpaperEngine(MultiPictureService service) {
		// Engine is an inner class of WallpaperService, so it is built against the given service
		// instance.
		service.super();
		this.service = service;
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		slideshow = new PictureSlideshow(service);
		service.register(slideshow);
	}

	@Override
	public void onDestroy() {
		// The slideshow is unregistered before it is destroyed, so the service cannot reach one
		// that is shutting down.
		service.unregister(slideshow);
		slideshow.destroy();
		super.onDestroy();
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		slideshow.setVisible(visible);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		slideshow.setSurface(holder, width, height);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		slideshow.setSurface(null, 0, 0);
		super.onSurfaceDestroyed(holder);
	}
}
