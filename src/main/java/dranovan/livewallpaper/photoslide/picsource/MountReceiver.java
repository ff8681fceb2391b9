/*
 * Forwards every broadcast it receives to the service's restartWatching. Which broadcasts arrive
 * depends on the filter it is registered with.
 */
package dranovan.livewallpaper.photoslide.picsource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When media is mounted again, the folder watchers start again and their pickers read again.
 */
class MountReceiver extends BroadcastReceiver {
	final FolderDirectPickService service;

	MountReceiver(FolderDirectPickService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.restartWatching();
	}
}
