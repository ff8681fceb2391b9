/*
 * Watches one content URI and invalidates every PickRequest registered with it when that URI
 * changes. Requests are added and removed through synchronized methods, and onChange walks the
 * same list under the same lock. startWatching registers it with the service's content resolver
 * for that exact URI, and stopWatching must follow to unregister it.
 */
package dranovan.livewallpaper.photoslide.picsource;

import android.database.ContentObserver;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Watches one picture's URI and tells its requests when the picture changes.
 */
class UriWatcher extends ContentObserver {
	final SinglePickService service;
	private final Uri uri;
	private final ArrayList<PickRequest> requests = new ArrayList<PickRequest>();

	UriWatcher(SinglePickService service, Uri uri) {
		// A null Handler makes onChange run directly on whichever thread delivers the
		// notification, which is why the request list is only touched under this object's lock.
		super(null);
		this.service = service;
		this.uri = uri;
	}

	synchronized void addRequest(PickRequest request) {
		requests.add(request);
	}

	synchronized void removeRequest(PickRequest request) {
		requests.remove(request);
	}

	synchronized int requestCount() {
		return requests.size();
	}

	/**
	 * notifyForDescendants is false, so changes under child URIs of this one are not reported.
	 */
	void startWatching() {
		service.getContentResolver().registerContentObserver(uri, false, this);
	}

	void stopWatching() {
		service.getContentResolver().unregisterContentObserver(this);
	}

	@Override
	public synchronized void onChange(boolean selfChange) {
		// Iterating under the lock keeps addRequest and removeRequest from changing the list
		// mid-loop, which would otherwise throw ConcurrentModificationException.
		for (PickRequest request : requests) {
			request.invalidate();
		}
	}
}
