/*
 * Service side of the photo source protocol: one Binder serves every client, reading the client's
 * token first from each transaction and keeping one PhotoSource per token in a map. INITIALIZE
 * creates the client's source through createSource if it has none and initializes it, NEXT_PHOTO
 * asks it for a photo, and RESET removes and resets it. Map access is synchronized, while calls
 * into a source run outside that lock. Photos and options cross the binder as Bundles.
 */
package dranovan.livewallpaper.photoslide.source;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.HashMap;

/**
 * A service of photo sources. Its binder gives each client, known by the token binder that it sends,
 * a source of its own from createSource(), and runs initialize, nextPhoto and reset on it; photos
 * and options travel as Bundles.
 */
public abstract class PhotoSourceService extends Service {
	/**
	 * The three codes and the order of fields each carries must match what PhotoSourceConnection
	 * writes.
	 */
	static final int INITIALIZE = IBinder.FIRST_CALL_TRANSACTION;
	static final int NEXT_PHOTO = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int RESET = IBinder.FIRST_CALL_TRANSACTION + 2;

	private final HashMap<IBinder, PhotoSource> sources = new HashMap<IBinder, PhotoSource>();

	private final Binder binder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
			// Every transaction starts with the client's token, which is the key into sources.
			IBinder client = data.readStrongBinder();
			PhotoSource source;
			switch (code) {
			case INITIALIZE:
				String key = data.readString();
				Bundle options = data.readBundle(getClassLoader());
				synchronized (sources) {
					source = sources.get(client);
					// A repeated INITIALIZE from the same token reuses the existing source and
					// initializes it again.
					if (source == null) {
						source = createSource();
						sources.put(client, source);
					}
				}
				// Runs outside the map lock, so a slow initialize does not block other clients'
				// transactions.
				source.initialize(key, SourceOptions.fromBundle(options));
				return true;
			case NEXT_PHOTO:
				synchronized (sources) {
					source = sources.get(client);
				}
				// A client with no entry, before INITIALIZE or after RESET, gets a null Bundle
				// rather than an error.
				PhotoItem photo = source == null ? null : source.nextPhoto();
				reply.writeBundle(photo == null ? null : photo.toBundle());
				return true;
			case RESET:
				synchronized (sources) {
					// Removing the entry means a later INITIALIZE from the same token gets a fresh
					// source from createSource.
					source = sources.remove(client);
				}
				if (source != null) {
					source.reset();
				}
				return true;
			default:
				// Returning false reports an unknown transaction code to the caller.
				return false;
			}
		}
	};

	public abstract PhotoSource createSource();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
