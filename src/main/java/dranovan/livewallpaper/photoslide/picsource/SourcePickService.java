/*
 * Calls start once the superclass has finished onCreate and calls stop before the superclass's
 * onDestroy, so subclasses set up and tear down only while the service is live.
 */
package dranovan.livewallpaper.photoslide.picsource;

import dranovan.livewallpaper.photoslide.source.PhotoSourceService;

/**
 * A photo source service with start() and stop() hooks around its life.
 */
public abstract class SourcePickService extends PhotoSourceService {
	@Override
	public void onCreate() {
		super.onCreate();
		start();
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	protected abstract void start();

	protected abstract void stop();
}
