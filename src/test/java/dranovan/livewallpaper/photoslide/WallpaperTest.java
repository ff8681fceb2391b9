/*
 * Robolectric tests of the wallpaper engine on a 480 by 800 BitmapSurfaceHolder. Pictures are
 * written as solid-colour PNGs into a temporary folder, the preferences point the folder source at
 * it, and the tests wait until the centre pixel of the last frame has the expected colour. They
 * cover turns between pictures, background colour changes, holding the picture while hidden,
 * rereading after onLowMemory, switching to another source service, and the geometry of fitMatrix.
 */
package dranovan.livewallpaper.photoslide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import dranovan.livewallpaper.photoslide.picsource.FolderDirectPickService;
import dranovan.livewallpaper.photoslide.picsource.SinglePickService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** The live wallpaper's engine and slideshow. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SharedPreferences preferences;
	/**
	 * Its centre pixel (240, 400) is where awaitCentre reads the picture's colour.
	 */
	private BitmapSurfaceHolder holder = new BitmapSurfaceHolder(480, 800);

	@Before
	public void setUp() {
		preferences = PreferenceManager.getDefaultSharedPreferences(TestHost.app());
	}

	/**
	 * A solid PNG of the given size; writing it again over the same file changes what a later read
	 * sees.
	 */
	static File picture(File file, int color, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private void chooseFolder(File dir) {
		// The folder source reads the folder's path as its key.
		preferences.edit().putString(MultiPictureSetting.KEY_SOURCE_SERVICE,
				new ComponentName(TestHost.app(), FolderDirectPickService.class).flattenToString())
				.putString(MultiPictureSetting.KEY_SOURCE_KEY, dir.getPath()).commit();
	}

	private WallpaperService.Engine startEngine(MultiPictureService service) {
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, holder.width, holder.height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	private void awaitCentre(int color) throws InterruptedException {
		// Waits on the last posted frame, which may be drawn before or after a picture has loaded.
		TestHost.idleUntil(() -> holder.lastFrame() != null && holder.lastFrame().getPixel(240, 400) == color);
	}

	@Test
	public void showsPicturesInTurnOnTheBackgroundAndFollowsSettings() throws Exception {
		picture(folder.newFile("a.png"), Color.RED, 60, 90);
		picture(folder.newFile("b.png"), Color.BLUE, 60, 90);
		chooseFolder(folder.getRoot());
		// White background, seen in the band above a fitted picture.
		preferences.edit().putString(MultiPictureSetting.KEY_COLOR, "#ffffffff").commit();
		TestHost.bindable(FolderDirectPickService.class);
		MultiPictureService service = Robolectric.setupService(MultiPictureService.class);
		WallpaperService.Engine engine = startEngine(service);

		awaitCentre(Color.RED);
		// fitted whole: 60x90 becomes 480x720, with the background above and below
		assertEquals(Color.WHITE, holder.lastFrame().getPixel(240, 20));
		// The slideshow moves on to the second picture by itself.
		awaitCentre(Color.BLUE);

		preferences.edit().putString(MultiPictureSetting.KEY_COLOR, "custom")
				.putInt(MultiPictureSetting.KEY_CUSTOM_COLOR, Color.GREEN).commit();
		// Only the background changes, so the preference change alone triggers a redraw.
		TestHost.idleUntil(() -> holder.lastFrame().getPixel(240, 20) == Color.GREEN);

		// hidden, it holds its picture
		engine.onVisibilityChanged(false);
		// Thirty seconds of looper time hidden would otherwise be enough for a turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Thread.sleep(200);
		assertEquals(Color.BLUE, holder.lastFrame().getPixel(240, 400));

		// after onLowMemory the next draw reads the picture again
		picture(new File(folder.getRoot(), "b.png"), Color.YELLOW, 60, 90);
		service.onLowMemory();
		// A preference change forces a draw, which after onLowMemory loads b.png again and finds
		// yellow.
		preferences.edit().putInt(MultiPictureSetting.KEY_CUSTOM_COLOR, Color.BLACK).commit();
		awaitCentre(Color.YELLOW);

		engine.onDestroy();
		// Destroying the engine unbinds its source connection.
		TestHost.idleUntil(() -> !shadowOf(TestHost.app()).getUnboundServiceConnections().isEmpty());
	}

	@Test
	public void anotherSourceReplacesTheFirst() throws Exception {
		File red = picture(folder.newFile("red.png"), Color.RED, 60, 90);
		chooseFolder(folder.getRoot());
		TestHost.bindable(FolderDirectPickService.class);
		TestHost.bindable(SinglePickService.class);
		startEngine(Robolectric.setupService(MultiPictureService.class));
		awaitCentre(Color.RED);

		// Cyan also sits in the watched folder, so only the count of unbound connections shows
		// that the folder source itself was dropped.
		File cyan = picture(folder.newFile("cyan.png"), Color.CYAN, 60, 90);
		preferences.edit().putString(MultiPictureSetting.KEY_SOURCE_SERVICE,
				new ComponentName(TestHost.app(), SinglePickService.class).flattenToString())
				.putString(MultiPictureSetting.KEY_SOURCE_KEY, "file://" + cyan.getPath()).commit();
		awaitCentre(Color.CYAN);
		// Exactly one connection unbound: the folder source's, replaced by the single-picture
		// source.
		assertEquals(1, shadowOf(TestHost.app()).getUnboundServiceConnections().size());
		assertEquals(red.getParentFile(), cyan.getParentFile());
	}

	@Test
	public void fitMatrixTurnsThenFitsAndCentres() {
		Matrix matrix = PictureSlideshow.fitMatrix(100, 50, 90, 480, 800);
		float[] corners = { 0, 0, 100, 50 };
		matrix.mapPoints(corners);
		// turned clockwise: 50x100 scaled by 8 to 400x800, centred 40 from each side
		assertArrayEquals(new float[] { 440, 0, 40, 800 }, corners, 0.01f);

		// 200x100 unturned scales by 2.4 to 480x240, and (800 - 240) / 2 = 280 puts its top at 280
		// and its bottom at 520.
		matrix = PictureSlideshow.fitMatrix(200, 100, 0, 480, 800);
		corners = new float[] { 0, 0, 200, 100 };
		matrix.mapPoints(corners);
		assertArrayEquals(new float[] { 0, 280, 480, 520 }, corners, 0.01f);
	}
}
