/*
 * Robolectric tests of the promotion banner, FunFactoryAdsLayout, built on a plain Activity.
 * Offline, the banner shows one of its bundled items and a click opens that app's store page.
 * Online, TestHost points HTTP at the local test server, the banner shows the server's promotion
 * with a downloaded bitmap, and a click opens the promotion's page and reports the click to the
 * server. The last test repeats the online case with the picture sent without a length.
 */
package dranovan.livewallpaper.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import dranovan.livewallpaper.photoslide.R;
import dranovan.livewallpaper.photoslide.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PhotoApiServer;

/** The promotion banner. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private Activity activity;

	@Before
	public void setUp() {
		// Gives the device a fixed ANDROID_ID, so that the click report the server records carries
		// a device_id field.
		Settings.Secure.putString(TestHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void bundledItemOfflineOpensItsMarketPage() {
		// With no network the banner uses a bundled item; either of two may be picked, so the
		// expected store page is chosen from the name shown.
		TestHost.disconnectNetwork();
		FunFactoryAdsLayout ads = new FunFactoryAdsLayout(activity);
		// Runs the work the banner posted to the main looper before its views are read.
		shadowOf(Looper.getMainLooper()).idle();
		String name = ((TextView) ads.findViewById(R.id.app_name)).getText().toString();
		assertNotNull(((ImageView) ads.findViewById(R.id.app_image)).getBackground());
		ads.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(name.equals("Sky Clock") ? "market://details?id=dranovan.livewallpaper.skyclock"
				: "market://details?id=dranovan.livewallpaper.leaffall", opened.getDataString());
	}

	/** The banner online, once the server's promotion is shown in it. */
	private FunFactoryAdsLayout promotionBanner() throws Exception {
		TestHost.connectNetwork();
		FunFactoryAdsLayout ads = new FunFactoryAdsLayout(activity);
		// The name view is only found once the promotion has loaded, which takes background work,
		// so the looper is run until then.
		TestHost.idleUntil(() -> ads.findViewById(R.id.app_name) != null);
		assertEquals("Stand-in promotion", ((TextView) ads.findViewById(R.id.app_name)).getText().toString());
		assertTrue(((ImageView) ads.findViewById(R.id.app_image)).getDrawable() instanceof BitmapDrawable);
		return ads;
	}

	@Test
	public void promotionFromTheServerShownAndItsClickLogged() throws Exception {
		PhotoApiServer server = TestHost.startServer();
		FunFactoryAdsLayout ads = promotionBanner();

		// Counting the records before the click lets the new record be found by its index.
		int clicks = server.clicks.size();
		ads.performClick();
		assertEquals("http://api.wallpaper.example/promotion", shadowOf(activity).getNextStartedActivity().getDataString());
		// The click is reported in the background, so the looper is run until the server has
		// recorded it.
		TestHost.idleUntil(() -> server.clicks.size() > clicks);
		assertTrue(server.clicks.get(clicks).startsWith("package=dranovan.livewallpaper.photoslide&device_id="));
	}

	@Test
	public void promotionPictureSentWithoutALength() throws Exception {
		PhotoApiServer server = TestHost.startServer();
		// The server object is shared by every test in the JVM, so the flag is restored in finally
		// even when the banner fails.
		server.sendsLength = false;
		try {
			promotionBanner();
		} finally {
			server.sendsLength = true;
		}
	}
}
