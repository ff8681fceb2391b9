/*
 * Robolectric tests of the launcher entries. CreateShortcut must return a shortcut intent that
 * leads to LaunchDispatcher; LaunchDispatcher opens the generic wallpaper chooser with a hint
 * toast when no live-wallpaper chooser is installed, that chooser when one is, and the wallpaper's
 * settings with no toast when this wallpaper is already the current one.
 */
package dranovan.livewallpaper.photoslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** LaunchDispatcher and CreateShortcut. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void shortcutLeadsToLaunchDispatcher() {
		// Only create is run: the activity sets its result and finishes in onCreate, which the
		// last assertion checks.
		Activity activity = Robolectric.buildActivity(CreateShortcut.class).create().get();
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent launch = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(LaunchDispatcher.class.getName(), launch.getComponent().getClassName());
		assertEquals("Photo Slide settings", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("dranovan.livewallpaper.photoslide:drawable/icon", icon.resourceName);
		assertEquals(true, activity.isFinishing());
	}

	@Test
	public void withoutLiveWallpaperChooserOpensWallpaperChooser() {
		// Robolectric's package manager has no activity for the live-wallpaper chooser action, so
		// the dispatcher falls back to a chooser around ACTION_SET_WALLPAPER.
		Activity activity = Robolectric.buildActivity(LaunchDispatcher.class).create().get();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		Intent target = started.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SET_WALLPAPER, target.getAction());
		assertEquals("Choose Live wallpapers, then Photo Slide", ShadowToast.getTextOfLatestToast());
		assertEquals(true, activity.isFinishing());
	}

	@Test
	public void withLiveWallpaperChooserOpensIt() {
		ComponentName chooser = new ComponentName("android", "LiveWallpaperChooser");
		// Registering an activity and a matching intent filter makes the live-wallpaper chooser
		// action resolve, which switches the dispatcher to that branch.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chooser);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chooser,
				new IntentFilter(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
		Activity activity = Robolectric.buildActivity(LaunchDispatcher.class).create().get();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
				shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals("Choose Photo Slide from the live wallpapers", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withThisWallpaperSetOpensSettings() throws Exception {
		// setWallpaperComponent needs this permission; granting it lets the test make
		// MultiPictureService the current wallpaper.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
		WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
		manager.setWallpaperComponent(
				new ComponentName(RuntimeEnvironment.getApplication(), MultiPictureService.class));
		Activity activity = Robolectric.buildActivity(LaunchDispatcher.class).create().get();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(MultiPictureSetting.class.getName(), started.getComponent().getClassName());
		// No toast at all shows the dispatcher skipped the hint when the wallpaper is already set.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
