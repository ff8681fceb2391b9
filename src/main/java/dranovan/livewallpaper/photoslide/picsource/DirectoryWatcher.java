/*
 * One FileObserver per folder, shared by every FolderDirectPicker that scanned it. onEvent runs on
 * the observer's own thread, so the picker set is guarded by this object's lock. Any watched event
 * marks every picker as changed, and each one reads its folders again on its next photo.
 * pickerCount reports how many pickers still share the watcher.
 */
package dranovan.livewallpaper.photoslide.picsource;

import android.os.FileObserver;

import java.util.HashSet;

/**
 * Watches one folder and tells its pickers when a file in it is created, deleted or moved.
 */
class DirectoryWatcher extends FileObserver {
	/**
	 * CLOSE_WRITE reports a file only once writing has finished. DELETE_SELF covers the folder
	 * itself being removed.
	 */
	private static final int EVENTS = CREATE | CLOSE_WRITE | DELETE | MOVED_FROM | MOVED_TO | DELETE_SELF;

	final FolderDirectPickService service;
	private final HashSet<FolderDirectPicker> pickers = new HashSet<FolderDirectPicker>();

	DirectoryWatcher(FolderDirectPickService service, String path) {
		super(path, EVENTS);
		this.service = service;
	}

	synchronized void addPicker(FolderDirectPicker picker) {
		pickers.add(picker);
	}

	synchronized void removePicker(FolderDirectPicker picker) {
		pickers.remove(picker);
	}

	synchronized int pickerCount() {
		return pickers.size();
	}

	synchronized void invalidatePickers() {
		for (FolderDirectPicker picker : pickers) {
			picker.invalidate();
		}
	}

	@Override
	public void onEvent(int event, String path) {
		// The event can carry bits beyond the requested mask, so only the watched ones cause a
		// reread.
		if ((event & EVENTS) != 0) {
			invalidatePickers();
		}
	}
}
