/*
 * Keeps one UriWatcher per URI, shared by every PickRequest for that URI. addRequest creates and
 * starts a watcher on first use, and removeRequest stops and drops it when its last request
 * leaves. Both lock the map, which onCreate must create before either is called.
 */
package dranovan.livewallpaper.photoslide.picsource;

import android.net.Uri;

import dranovan.livewallpaper.photoslide.source.PhotoSource;
import dranovan.livewallpaper.photoslide.source.PhotoSourceService;

import java.util.HashMap;

public class SinglePickService extends PhotoSourceService
{
    private HashMap<Uri,UriWatcher> uriWatchers;

    final void addRequest(PickRequest request)
    {
        synchronized(uriWatchers)
        {
            if(uriWatchers.containsKey(request.uri) == false)
            {
                UriWatcher watcher = new UriWatcher(this, request.uri);

                uriWatchers.put(request.uri, watcher);
                watcher.startWatching();
            }

            // Looked up again so the new and the existing watcher are handled by the same line.
            UriWatcher watcher = uriWatchers.get(request.uri);
            watcher.addRequest(request);
        }
    }

    final void removeRequest(PickRequest request)
    {
        synchronized(uriWatchers)
        {
            UriWatcher watcher = uriWatchers.get(request.uri);
            if(watcher != null)
            {
                watcher.removeRequest(request);

                // Once removed, a later addRequest for this URI builds and starts a new watcher.
                if(watcher.requestCount() == 0)
                {
                    uriWatchers.remove(request.uri);
                    watcher.stopWatching();
                }
            }
        }
    }

    @Override
    public PhotoSource createSource()
    {
        return new PickRequest(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        uriWatchers = new HashMap<Uri, UriWatcher>();
    }

    private static final int TIMEOUT_MS = 5 * 1000;
}
