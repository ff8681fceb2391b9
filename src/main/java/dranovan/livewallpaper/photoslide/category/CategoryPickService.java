/*
 * Android service that creates the category photo source and owns the state it shares with the
 * worker: the image URL queue, the ready-photo queue, the category preferences and a background
 * handler thread. onCreate must run before createSource, because the source's constructor posts to
 * the handler at once. ImageMessageHandler processes those messages on the worker thread, and
 * onDestroy stops that thread's looper.
 */
package dranovan.livewallpaper.photoslide.category;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import dranovan.livewallpaper.photoslide.source.PhotoItem;
import dranovan.livewallpaper.photoslide.source.PhotoSource;
import dranovan.livewallpaper.photoslide.source.PhotoSourceService;

import java.util.LinkedList;

public class CategoryPickService extends PhotoSourceService {
    LinkedList<String> imageUrls;
    LinkedList<PhotoItem> readyItems;
    Handler handler;
    SharedPreferences preferences;
    private HandlerThread workerThread;

    @Override
    public PhotoSource createSource() {
        return new CategoryImageSource(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The picker activity writes the same file and the same categoryName key, so selections
        // made there reach buildCategoryQuery.
        preferences = getSharedPreferences(ImageUtils.CATEGORY_PREFS, Context.MODE_PRIVATE);
        imageUrls = new LinkedList<String>();
        readyItems = new LinkedList<PhotoItem>();
        workerThread = new HandlerThread("CategoryPickService.worker",
                Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        handler = new Handler(workerThread.getLooper(), new ImageMessageHandler(this));
    }

    @Override
    public void onDestroy() {
        // quit drops messages still queued, so fetches not yet handled never run.
        workerThread.quit();
        super.onDestroy();
    }
}
