/*
 * Routes a launch to the most useful wallpaper screen and closes at once. If this app's wallpaper
 * is active and declares a settings activity, that activity opens. Otherwise the live wallpaper
 * chooser opens with a hint toast. Where no app handles that chooser, a general wallpaper chooser
 * opens with a different hint.
 */
package dranovan.livewallpaper.photoslide;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

public class LaunchDispatcher extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WallpaperInfo info = WallpaperManager.getInstance(this).getWallpaperInfo();
		Intent intent;
		String message;
		if (info != null && getPackageName().equals(info.getPackageName())
				&& info.getSettingsActivity() != null) {
			// this wallpaper is active: open its settings directly
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(info.getPackageName(), info.getSettingsActivity());
			message = null;
		} else {
			PackageManager packageManager = getPackageManager();
			intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			if (packageManager.resolveActivity(intent, 0) != null) {
				message = getString(R.string.chooser_navigation);
			} else {
				intent = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
						getText(R.string.chooser_wallpaper));
				message = getString(R.string.chooser_live_wallpaper);
			}
		}
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Only a failed live wallpaper chooser gets a not-supported toast. The intent built by
			// createChooser carries ACTION_CHOOSER and the settings intent carries ACTION_MAIN, so
			// their failures show nothing.
			if (WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER.equals(intent.getAction())) {
				message = getString(R.string.lwp_not_supported);
			} else {
				message = null;
			}
		}
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
