/*
 * Answers a launcher's create-shortcut request by returning a shortcut, named by
 * shortcut_name_settings and using the app icon, that starts LaunchDispatcher; it then closes
 * without showing anything.
 */
package dranovan.livewallpaper.photoslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CreateShortcut extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent launchIntent = new Intent(getApplication(), LaunchDispatcher.class);
		
		Intent result = new Intent();
		result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		result.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.shortcut_name_settings));
		result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(getApplication(), R.drawable.icon));
		setResult(RESULT_OK, result);
		finish();
	}
}
