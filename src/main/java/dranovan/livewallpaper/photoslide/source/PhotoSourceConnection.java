/*
 * Client side of the photo source protocol: the constructor starts an asynchronous bind,
 * onServiceConnected stores the binder and wakes waiters, and nextPhoto blocks on this object's
 * monitor until a binder or close arrives. The first nextPhoto after each connection sends
 * INITIALIZE with the key and options, and every call then sends NEXT_PHOTO and unpacks the
 * returned Bundle. Each request begins with the same token binder, which is how the service finds
 * this client's source. close marks the connection closed, wakes waiters, sends RESET only if
 * INITIALIZE was sent, and unbinds.
 */
package dranovan.livewallpaper.photoslide.source;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The wallpaper's side of a PhotoSourceService: binds it, initializes its source with a key and
 * options, hands out its photos and at the end resets and unbinds it.
 */
public class PhotoSourceConnection implements ServiceConnection {
	private final Context context;
	private final String key;
	private final SourceOptions options;
	/**
	 * One token for the life of the connection; the service uses it as the map key for this
	 * client's source, so every request must carry the same object.
	 */
	private final Binder token = new Binder();
	private IBinder service;
	private boolean initialized;
	private boolean closed;

	public PhotoSourceConnection(Context context, ComponentName name, String key, SourceOptions options) {
		this.context = context;
		this.key = key;
		this.options = options;
		// Binding is asynchronous: the binder arrives later in onServiceConnected, which is what
		// nextPhoto waits for.
		context.bindService(new Intent().setComponent(name), this, Context.BIND_AUTO_CREATE);
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
		service = binder;
		// Wakes any nextPhoto blocked in wait() now that a binder is available.
		notifyAll();
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		service = null;
		// A new binder after a disconnect reaches a service that no longer holds this client's
		// source, so clearing the flag makes the next nextPhoto send INITIALIZE again.
		initialized = false;
	}

	/** The next photo; waits until the service is bound, and initializes its source first. */
	public PhotoItem nextPhoto() {
		IBinder binder;
		synchronized (this) {
			// Leaves the loop when bound or when close has run; after close the binder is null and
			// the method returns null.
			while (service == null && !closed) {
				try {
					wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			binder = service;
			// INITIALIZE is sent inside the lock, so two threads calling nextPhoto at once cannot
			// both send it.
			if (binder != null && !initialized) {
				Parcel data = request();
				data.writeString(key);
				data.writeBundle(options.toBundle());
				recycle(call(binder, PhotoSourceService.INITIALIZE, data));
				initialized = true;
			}
		}
		if (binder == null) {
			return null;
		}
		// NEXT_PHOTO is sent outside the lock because the source may block while fetching; close
		// and the connection callbacks can still take the monitor meanwhile.
		Parcel reply = call(binder, PhotoSourceService.NEXT_PHOTO, request());
		if (reply == null) {
			return null;
		}
		// A null reply Bundle, written by the service when it has no source or no photo, comes
		// back as null here and then as a null PhotoItem.
		Bundle bundle = reply.readBundle(getClass().getClassLoader());
		recycle(reply);
		return bundle == null ? null : PhotoItem.fromBundle(bundle);
	}

	/** Resets the source and unbinds the service. */
	public void close() {
		IBinder binder;
		synchronized (this) {
			closed = true;
			// The binder is taken under the lock and the RESET call made after leaving it, so a
			// slow service does not hold the monitor.
			binder = initialized ? service : null;
			service = null;
			notifyAll();
		}
		if (binder != null) {
			recycle(call(binder, PhotoSourceService.RESET, request()));
		}
		context.unbindService(this);
	}

	/** A request's data, which names this client by its token. */
	private Parcel request() {
		Parcel data = Parcel.obtain();
		data.writeStrongBinder(token);
		return data;
	}

	/**
	 * The request Parcel is always recycled in finally; the reply is rewound to position 0 for
	 * reading, or recycled and replaced by null on RemoteException, which callers treat as no
	 * photo.
	 */
	private Parcel call(IBinder binder, int code, Parcel data) {
		Parcel reply = Parcel.obtain();
		try {
			binder.transact(code, data, reply, 0);
			reply.setDataPosition(0);
			return reply;
		} catch (RemoteException e) {
			reply.recycle();
			return null;
		} finally {
			data.recycle();
		}
	}

	private static void recycle(Parcel parcel) {
		if (parcel != null) {
			parcel.recycle();
		}
	}
}
