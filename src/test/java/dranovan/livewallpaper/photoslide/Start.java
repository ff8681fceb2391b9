/*
 * Runs the live wallpaper for 60 seconds of looper time and saves each frame it posts as a PNG.
 * Every picker service is made bindable so whichever source the preferences choose can connect,
 * then the engine is created on a 480 by 800 BitmapSurfaceHolder and made visible. Each round
 * advances the main looper one second, sleeps so worker threads can load pictures, and writes the
 * frames posted since the last round.
 */
package dranovan.livewallpaper.photoslide;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import dranovan.livewallpaper.photoslide.category.CategoryPickService;
import dranovan.livewallpaper.photoslide.category.CategoryPickService2;
import dranovan.livewallpaper.photoslide.picsource.AlbumPickService;
import dranovan.livewallpaper.photoslide.picsource.FolderDirectPickService;
import dranovan.livewallpaper.photoslide.picsource.FolderPickService;
import dranovan.livewallpaper.photoslide.picsource.SinglePickService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (see README): runs the live wallpaper with Android's part done by Robolectric, and writes
 * each frame that it draws to target/frames/. The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		// Online sources need a connected network.
		TestHost.connectNetwork();
		TestHost.bindable(CategoryPickService.class);
		TestHost.bindable(CategoryPickService2.class);
		TestHost.bindable(AlbumPickService.class);
		TestHost.bindable(FolderPickService.class);
		TestHost.bindable(FolderDirectPickService.class);
		// Each of these services must be registered before the engine starts, or binding to it
		// finds nothing.
		TestHost.bindable(SinglePickService.class);

		MultiPictureService service = Robolectric.setupService(MultiPictureService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		BitmapSurfaceHolder holder = new BitmapSurfaceHolder(480, 800);
		engine.onCreate(holder);
		// The engine learns the surface size only here; both calls must come before visibility so
		// the first draw has a size.
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, holder.width, holder.height);
		engine.onVisibilityChanged(true);

		File dir = new File("target/frames");
		dir.mkdirs();
		int written = 0;
		for (int second = 0; second < 60; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// Real time for worker threads, which the looper clock does not move.
			Thread.sleep(200);
			// written counts the frames already saved, so each frame is written once, and named by
			// its position in frames.
			for (; written < holder.frames.size(); written++) {
				File file = new File(dir, String.format("frame-%02d.png", written));
				try (FileOutputStream out = new FileOutputStream(file)) {
					holder.frames.get(written).compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println(file);
			}
		}
		// Lets the engine unbind its source before the test ends.
		engine.onDestroy();
	}
}
