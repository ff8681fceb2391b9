/*
 * Every package method only posts a message, and handleMessage does all the work on the
 * slideshow's own HandlerThread, so the fields are only touched there. Settings are read at start
 * and on any preference change; a new source closes the old PhotoSourceConnection and opens
 * another. While the wallpaper is visible, MSG_NEXT reschedules itself every interval, takes the
 * next photo and redraws. The decoded bitmap is cached until a new photo, a new surface or low
 * memory drops it. destroy must be the last call, because it closes the connection and stops the
 * thread.
 */
package dranovan.livewallpaper.photoslide;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import dranovan.livewallpaper.photoslide.category.CategoryPickService;
import dranovan.livewallpaper.photoslide.source.PhotoItem;
import dranovan.livewallpaper.photoslide.source.PhotoSourceConnection;
import dranovan.livewallpaper.photoslide.source.SourceOptions;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the chosen source's pictures one at a time on the background colour, a new one every
 * interval while visible. All its work runs on a thread of its own.
 */
class PictureSlideshow implements SharedPreferences.OnSharedPreferenceChangeListener, Handler.Callback {
	private static final int MSG_SETTINGS = 1;
	private static final int MSG_SURFACE = 2;
	private static final int MSG_VISIBLE = 3;
	private static final int MSG_NEXT = 4;
	private static final int MSG_LOW_MEMORY = 5;
	private static final int MSG_DESTROY = 6;

	/** Five picture URLs kept queued; a fetched list is taken as one long until it arrives. */
	private static final SourceOptions OPTIONS = new SourceOptions(5, 1);

	private final Context context;
	private final SharedPreferences preferences;
	private final HandlerThread thread;
	private final Handler handler;
	/**
	 * Bitmap filtering smooths the scaling done by fitMatrix.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * Null, or a zero width or height, means there is no surface to draw on.
	 */
	private SurfaceHolder holder;
	private int width;
	private int height;
	private boolean visible;
	private String sourceService;
	private String sourceKey;
	private PhotoSourceConnection connection;
	private int color;
	private long interval;
	/**
	 * The photo on screen. It is kept when the connection has nothing new, so the old picture
	 * stays.
	 */
	private PhotoItem photo;
	/**
	 * A decoded copy of photo, sized for the current surface, or null when it must be decoded
	 * again.
	 */
	private Bitmap bitmap;

	PictureSlideshow(Context context) {
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The listener is removed in destroy, before the thread is stopped.
		preferences.registerOnSharedPreferenceChangeListener(this);
		thread = new HandlerThread("PictureSlideshow");
		thread.start();
		handler = new Handler(thread.getLooper(), this);
		// This first message is queued before any other, so connection is always set before
		// MSG_NEXT or MSG_DESTROY runs.
		handler.sendEmptyMessage(MSG_SETTINGS);
	}

	void setSurface(SurfaceHolder holder, int width, int height) {
		handler.obtainMessage(MSG_SURFACE, width, height, holder).sendToTarget();
	}

	void setVisible(boolean visible) {
		handler.obtainMessage(MSG_VISIBLE, visible ? 1 : 0, 0).sendToTarget();
	}

	void onLowMemory() {
		handler.sendEmptyMessage(MSG_LOW_MEMORY);
	}

	void destroy() {
		// The listener is removed first, so no settings message can be queued after MSG_DESTROY
		// clears the queue.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		handler.sendEmptyMessage(MSG_DESTROY);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		handler.sendEmptyMessage(MSG_SETTINGS);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SETTINGS:
			readSettings();
			break;
		case MSG_SURFACE:
			holder = (SurfaceHolder) msg.obj;
			width = msg.arg1;
			height = msg.arg2;
			// The cached bitmap was sampled for the old size, so it is dropped and decoded again
			// in draw.
			bitmap = null;
			draw();
			break;
		case MSG_VISIBLE:
			visible = msg.arg1 != 0;
			// Pending MSG_NEXT messages are removed so that only one chain of slides runs.
			handler.removeMessages(MSG_NEXT);
			if (visible) {
				// With no photo yet, the first one is taken at once; otherwise the current one
				// stays for a full interval.
				handler.sendEmptyMessageDelayed(MSG_NEXT, photo == null ? 0 : interval);
			}
			break;
		case MSG_NEXT:
			PhotoItem next = connection.nextPhoto();
			// A null result keeps the current photo and its cached bitmap.
			if (next != null) {
				photo = next;
				bitmap = null;
			}
			draw();
			if (visible) {
				handler.sendEmptyMessageDelayed(MSG_NEXT, interval);
			}
			break;
		case MSG_LOW_MEMORY:
			bitmap = null;
			break;
		case MSG_DESTROY:
			// The queue is cleared so nothing runs after the connection is closed.
			handler.removeCallbacksAndMessages(null);
			connection.close();
			thread.quit();
			break;
		default:
			return false;
		}
		return true;
	}

	private void readSettings() {
		// With no source saved yet, CategoryPickService is the default, with a null key.
		String service = preferences.getString(MultiPictureSetting.KEY_SOURCE_SERVICE,
				new ComponentName(context, CategoryPickService.class).flattenToString());
		String key = preferences.getString(MultiPictureSetting.KEY_SOURCE_KEY, null);
		String colorValue = preferences.getString(MultiPictureSetting.KEY_COLOR, MultiPictureSetting.DEFAULT_COLOR);
		// COLOR_CUSTOM reads the stored int; any other value is a colour string such as
		// "#ff000000".
		color = MultiPictureSetting.COLOR_CUSTOM.equals(colorValue)
				? preferences.getInt(MultiPictureSetting.KEY_CUSTOM_COLOR, Color.BLACK) : Color.parseColor(colorValue);
		// The interval is given in seconds and converted to milliseconds; "10" gives 10000.
		long newInterval = 1000 * Long.parseLong(
				preferences.getString(MultiPictureSetting.KEY_INTERVAL, MultiPictureSetting.DEFAULT_INTERVAL));
		// TextUtils.equals treats two null keys as equal. On the first call sourceService is null,
		// so this is always true.
		boolean sourceChanged = !service.equals(sourceService) || !TextUtils.equals(key, sourceKey);
		if (sourceChanged) {
			if (connection != null) {
				connection.close();
			}
			sourceService = service;
			sourceKey = key;
			connection = new PhotoSourceConnection(context, ComponentName.unflattenFromString(service), key, OPTIONS);
			// The screen shows only the colour until the new source gives its first photo.
			photo = null;
			bitmap = null;
		}
		// If the wallpaper is visible, a new source shows a photo at once, and a new interval
		// restarts the wait with the new length.
		if (visible && (sourceChanged || newInterval != interval)) {
			handler.removeMessages(MSG_NEXT);
			handler.sendEmptyMessageDelayed(MSG_NEXT, sourceChanged ? 0 : newInterval);
		}
		// The field is updated only after the comparison above has used the old value.
		interval = newInterval;
		draw();
	}

	private void draw() {
		// Without a surface there is nothing to draw; the photo is decoded later, when a surface
		// arrives.
		if (holder == null || width == 0 || height == 0) {
			return;
		}
		// Decoding is lazy, so a dropped cache is refilled on the next draw.
		if (bitmap == null && photo != null) {
			bitmap = load(photo);
		}
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			// lockCanvas can return null when the surface is not ready; the frame is then skipped.
			return;
		}
		try {
			canvas.drawColor(color);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap,
						fitMatrix(bitmap.getWidth(), bitmap.getHeight(), photo.getOrientation(), width, height), paint);
			}
		} finally {
			// The canvas is posted even when drawing throws, so the surface is never left locked.
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/** The picture, sampled down to no less than it takes to fill the surface once turned. */
	private Bitmap load(PhotoItem item) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		decode(item.getUri(), options);
		// At 90 or 270 degrees, width and height trade places to match the surface's orientation.
		boolean turned = item.getOrientation() % 180 != 0;
		int w = turned ? options.outHeight : options.outWidth;
		int h = turned ? options.outWidth : options.outHeight;
		options.inSampleSize = 1;
		// The sample size doubles while halving again would still leave either side at least as
		// large as the surface. For a 4000x3000 picture on a 1080x1920 surface: 2000 >= 1080, so
		// the size goes to 2; then 1000 < 1080 and 750 < 1920, so it stops and decodes 2000x1500.
		while (w / (2 * options.inSampleSize) >= width || h / (2 * options.inSampleSize) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return decode(item.getUri(), options);
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				// Null options are used for the padding. Both decode passes open the stream again.
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// An unreadable URI gives null, and draw then shows only the background colour.
			return null;
		}
	}

	/** Turns a picture by its orientation, then fits it whole and centred into the surface. */
	static Matrix fitMatrix(int bitmapWidth, int bitmapHeight, int orientation, int width, int height) {
		Matrix matrix = new Matrix();
		// The rotation is about the origin, so the mapped bounds can lie at negative coordinates;
		// the translation below moves them back to zero.
		matrix.postRotate(orientation);
		RectF bounds = new RectF(0, 0, bitmapWidth, bitmapHeight);
		matrix.mapRect(bounds);
		// The smaller ratio makes the whole picture fit. A 2000x1500 picture turned 90 degrees has
		// bounds of 1500x2000; on a 1080x1920 surface the scale is min(0.72, 0.96) = 0.72, giving
		// 1080x1440, which is then moved down (1920 - 1440) / 2 = 240.
		float scale = Math.min(width / bounds.width(), height / bounds.height());
		matrix.postTranslate(-bounds.left, -bounds.top);
		matrix.postScale(scale, scale);
		matrix.postTranslate((width - bounds.width() * scale) / 2, (height - bounds.height() * scale) / 2);
		return matrix;
	}
}
