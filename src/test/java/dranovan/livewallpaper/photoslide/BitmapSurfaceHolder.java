/*
 * SurfaceHolder that backs the wallpaper engine with one ARGB bitmap instead of a real surface.
 * Each lockCanvas wraps that bitmap, and each unlockCanvasAndPost appends an immutable copy to
 * frames, so tests can read the last posted frame or save every frame.
 */
package dranovan.livewallpaper.photoslide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/** The host's surface for the tests and the start: draws into a Bitmap and keeps each frame. */
public class BitmapSurfaceHolder implements SurfaceHolder {
	public final int width;
	public final int height;
	public final List<Bitmap> frames = new ArrayList<Bitmap>();
	/**
	 * The same pixels are drawn on every time; a frame that does not cover the whole bitmap leaves
	 * earlier content showing.
	 */
	private final Bitmap bitmap;

	public BitmapSurfaceHolder(int width, int height) {
		this.width = width;
		this.height = height;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public synchronized Bitmap lastFrame() {
		// Null until the first frame has been posted; synchronized with unlockCanvasAndPost
		// because the engine posts from its own thread while the test thread reads.
		return frames.isEmpty() ? null : frames.get(frames.size() - 1);
	}

	@Override
	public Canvas lockCanvas() {
		return new Canvas(bitmap);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public synchronized void unlockCanvasAndPost(Canvas canvas) {
		// A copy keeps stored frames from changing when later draws write into the shared bitmap.
		frames.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, width, height);
	}

	/**
	 * Callbacks are dropped: the tests drive the engine by calling its lifecycle methods directly.
	 */
	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public Surface getSurface() {
		// There is no real Surface; only the canvas methods carry drawing.
		return null;
	}
}
