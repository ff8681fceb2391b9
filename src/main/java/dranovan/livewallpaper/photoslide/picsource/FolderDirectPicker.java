/*
 * Scans the folder tree when initialized, asks the service to watch every folder it finds, and
 * cycles through the picture files in sorted order. A watcher's invalidate only sets a volatile
 * flag; the rescan happens in the next nextPhoto call, which watches newly found folders and stops
 * watching vanished ones. reset stops watching them all.
 */
package dranovan.livewallpaper.photoslide.picsource;

import android.net.Uri;

import dranovan.livewallpaper.photoslide.source.PhotoItem;
import dranovan.livewallpaper.photoslide.source.PhotoSource;
import dranovan.livewallpaper.photoslide.source.SourceOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The picture files of the folder whose path is its key and of its sub-folders, read directly and
 * read again when a watched folder changes.
 */
class FolderDirectPicker extends PhotoSource {
	final FolderDirectPickService service;
	private File root;
	private List<File> directories;
	private List<File> files = new ArrayList<File>();
	private int index;
	/**
	 * Volatile because invalidate runs on a watcher's thread while nextPhoto reads the flag on the
	 * caller's thread.
	 */
	private volatile boolean changed;

	FolderDirectPicker(FolderDirectPickService service) {
		this.service = service;
	}

	/** A watched folder changed: the next photo reads the folders again. */
	final void invalidate() {
		changed = true;
	}

	private void reload() {
		// The flag is cleared before scanning, so a change during the scan causes one more reload.
		changed = false;
		List<File> dirs = new ArrayList<File>();
		List<File> pictures = new ArrayList<File>();
		scan(root, dirs, pictures);
		if (directories != null) {
			// Folders watched before but not found now stop being watched.
			List<File> gone = new ArrayList<File>(directories);
			gone.removeAll(dirs);
			service.unwatchDirectories(gone, this);
		}
		service.watchDirectories(dirs, this);
		directories = dirs;
		files = pictures;
	}

	private static void scan(File dir, List<File> dirs, List<File> pictures) {
		File[] children = dir.listFiles();
		// listFiles gives null for something that is not a readable folder, which is then neither
		// watched nor searched.
		if (children == null) {
			return;
		}
		dirs.add(dir);
		// Sorting by path keeps the order the same from one scan to the next.
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				scan(child, dirs, pictures);
			} else if (child.getName().toLowerCase().matches(".+\\.(jpe?g|png|gif|bmp|webp)")) {
				pictures.add(child);
			}
		}
	}

	@Override
	protected void initialize(String key, SourceOptions options) {
		super.initialize(key, options);
		root = new File(key);
		index = 0;
		// The index is kept across later reloads; if the list shrank, it wraps back to 0 in
		// nextPhoto.
		reload();
	}

	@Override
	protected void reset() {
		super.reset();
		service.unwatchDirectories(directories, this);
		directories = null;
	}

	@Override
	public PhotoItem nextPhoto() {
		if (changed) {
			reload();
		}
		if (files.isEmpty()) {
			return null;
		}
		if (index >= files.size()) {
			index = 0;
		}
		Uri uri = Uri.fromFile(files.get(index++));
		// Building a file URI makes ImageOrientation read the EXIF tag.
		return new PhotoItem(uri, ImageOrientation.readOrientation(service.getContentResolver(), uri));
	}
}
