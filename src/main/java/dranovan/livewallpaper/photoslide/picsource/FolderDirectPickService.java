/*
 * Shares one DirectoryWatcher per folder path among the FolderDirectPicker sources and counts
 * pickers per watcher, so a folder stops being watched once its last picker leaves. start creates
 * the maps and registers a MountReceiver, given this service, for media-mounted broadcasts on file
 * URIs. stop unregisters it and stops every watcher. All changes to the watcher map are
 * synchronized on the map, and start must run before any watch or unwatch call because the map is
 * created there.
 */
package dranovan.livewallpaper.photoslide.picsource;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;

import dranovan.livewallpaper.photoslide.source.PhotoSource;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FolderDirectPickService extends SourcePickService {
    private HashMap<String, DirectoryWatcher> watchers;
    private BroadcastReceiver mountReceiver;
    HashMap<String, Boolean> pathFlags;

    final void watchDirectories(List<File> files, FolderDirectPicker picker) {
        synchronized (watchers) {
            for (File f : files) {
                String path = f.getPath();

                // make the watcher
                if (watchers.containsKey(path)) {
                    // use existing
                    DirectoryWatcher watcher = watchers.get(path);
                    watcher.addPicker(picker);
                } else {
                    // make new watcher
                    DirectoryWatcher watcher = new DirectoryWatcher(this, path);
                    watchers.put(path, watcher);
                    watcher.addPicker(picker);
                    watcher.startWatching();
                }
            }
        }
    }

    /**
     * A null list is ignored. A watcher whose picker count reaches zero is stopped and removed, so
     * a later watch of that path builds a fresh one.
     */
    final void unwatchDirectories(List<File> files, FolderDirectPicker picker) {
        if (files == null)
            return;

        synchronized (watchers) {
            for (File f : files) {
                String path = f.getPath();
                DirectoryWatcher watcher = watchers.get(path);
                if (watcher != null) {
                    watcher.removePicker(picker);
                    if (watcher.pickerCount() == 0) {
                        watcher.stopWatching();
                        watchers.remove(path);
                    }
                }
            }
        }
    }

    /** Media was mounted again: each watcher starts again and its pickers read their folders again. */
    final void restartWatching() {
        synchronized (watchers) {
            for (DirectoryWatcher watcher : watchers.values()) {
                watcher.stopWatching();
                watcher.startWatching();
                // Pickers are invalidated after the watcher restarts, so they read their folders
                // again with watching already active.
                watcher.invalidatePickers();
            }
        }
    }

    @Override
    public PhotoSource createSource() {
        return new FolderDirectPicker(this);
    }

    @Override
    protected void start() {
        watchers = new HashMap<String, DirectoryWatcher>();
        pathFlags = new HashMap<String, Boolean>();

        // register the mount receiver to get media mounting again
        mountReceiver = new MountReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addDataScheme(ContentResolver.SCHEME_FILE);
        this.registerReceiver(mountReceiver, filter);
    }

    @Override
    protected void stop() {
        try {
            // An exception here, such as when the receiver was never registered, is swallowed so
            // the watchers are still stopped.
            unregisterReceiver(mountReceiver);
        } catch (Exception e) {
        }

        // watchers is null only if start never ran.
        if (watchers != null) {
            for (DirectoryWatcher watcher : watchers.values()) {
                watcher.stopWatching();
            }

            watchers.clear();
        }
    }
}
