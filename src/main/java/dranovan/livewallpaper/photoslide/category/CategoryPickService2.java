/*
 * Creates category pickers and holds the state they share: the current and next photo, the fetched
 * URL list, the category preferences and a handler. onCreate must run before any picker queues a
 * load, because it starts the background worker thread whose looper the handler uses. onDestroy
 * quits that thread, so messages still queued there are not handled.
 */
package dranovan.livewallpaper.photoslide.category;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import dranovan.livewallpaper.photoslide.source.PhotoItem;
import dranovan.livewallpaper.photoslide.source.PhotoSource;
import dranovan.livewallpaper.photoslide.source.PhotoSourceService;

import java.util.ArrayList;

public class CategoryPickService2 extends PhotoSourceService
{
    PhotoItem currentImage;
    PhotoItem nextImage;
    ArrayList<String> imageUrls;
    SharedPreferences prefs;
    Handler handler;

    private HandlerThread workerThread;

    @Override
    public PhotoSource createSource()
    {
        return new CategoryPicker(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        prefs = getSharedPreferences(ImageUtils.CATEGORY_PREFS, MODE_PRIVATE);
        imageUrls = new ArrayList<String>();
        workerThread = new HandlerThread("CategoryPickService.worker",
                Process.THREAD_PRIORITY_BACKGROUND);

        /* create handler thread to process loading resources */
        workerThread.start();
        // Every message sent through this handler is processed in turn by CategoryMessageHandler
        // on the worker thread, so picker loads never run in parallel.
        handler = new Handler(workerThread.getLooper(),
                new CategoryMessageHandler(this));
    }

    @Override
    public void onDestroy()
    {
        workerThread.quit();
        super.onDestroy();
    }
}
