/*
 * Supplies wallpaper photos from remote category image lists and falls back to bundled default
 * images. nextPhoto waits until no fetch request is pending, hands out the oldest ready item, then
 * posts another REQUEST_FETCH to the service's worker handler. The handler calls addNextItem,
 * which reloads the URL queue from the server when it runs low, turns the next URL into a cached
 * file and appends the result to readyItems. pendingFetches, guarded by this object's monitor, is
 * the counter the handler lowers and notifies on; the URL and item queues belong to the service.
 */
package dranovan.livewallpaper.photoslide.category;

import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import dranovan.livewallpaper.photoslide.source.PhotoItem;
import dranovan.livewallpaper.photoslide.source.PhotoSource;
import dranovan.livewallpaper.photoslide.source.SourceOptions;
import dranovan.livewallpaper.photoslide.picsource.ImageOrientation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;

class CategoryImageSource extends PhotoSource {
    final CategoryPickService service;
    /**
     * Count of REQUEST_FETCH messages posted but not yet handled; it is read and written only
     * under this object's lock, both here and in ImageMessageHandler.
     */
    int pendingFetches = 0;
    private Set<String> categoryNames;
    /**
     * Largest page size seen so far; it starts from the options' max count once initialize runs.
     */
    private int maxCount = 0;
    /**
     * addNextItem reloads a page when fewer queued URLs than this remain. It is 0 until initialize
     * runs, and since a size is never below 0, no reload happens before then.
     */
    private int prefetchThreshold;
    /**
     * Loads one page only when the device is online. The constructor starts it once, and
     * addNextItem also calls its run method directly.
     */
    private Thread fetchThread = new Thread() {

        @Override
        public void run() {

            if (ImageUtils.isNetworkAvailable(service)) {
                String queryString = buildCategoryQuery();
                loadPage(queryString);
            }
            this.interrupt();
        }
    };

    public CategoryImageSource(CategoryPickService service) {
        this.service = service;
        fetchThread.start();
        // Posting a fetch at construction means an item is already being prepared before the first
        // nextPhoto call.
        scheduleFetch();
    }

    private void updateMaxCount(int got) {
        if (maxCount < got) {
            maxCount = got;
        }
    }

    private void loadPage(String queryString) {
        com.a.a.a.a client = new com.a.a.a.a();
        com.a.a.a.h params = new com.a.a.a.h();
        params.a("menu", "category_image");
        params.a("category_id", queryString);
        params.a("sort", "random");
        client.b(ImageUtils.API_URL, params, new com.a.a.a.d() {

            @Override
            public void a(String response) {
                // Unused URLs are dropped before the new page is added, so the queue holds only
                // the latest page.
                if (!service.imageUrls.isEmpty()) {
                    service.imageUrls.clear();
                }
                try {
                    JSONObject root = new JSONObject(response);
                    // Only a success field of T, in any case, counts. The contents field is a JSON
                    // array encoded as a string, hence the second parse.
                    if (root.getString("success").equalsIgnoreCase("T")) {
                        JSONArray contents = new JSONArray(root.getString("contents"));
                        updateMaxCount(contents.length());
                        for (int i = 0; i < contents.length(); i++) {

                            JSONObject image = contents.getJSONObject(i);
                            // URLs are stored percent-decoded.
                            service.imageUrls.add(Uri.decode(image.getString("img_url")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void a(Throwable throwable) {

                throwable.printStackTrace();
            }

        });
    }

    /**
     * Copies the stored category set so that edits leave the stored instance untouched, then
     * returns it joined by commas. An empty selection becomes all; all alongside other names is
     * dropped, so {all, cats, dogs} yields cats and dogs joined by a comma, in HashSet order.
     */
    final String buildCategoryQuery() {
        categoryNames = new HashSet<String>(service.preferences.getStringSet("categoryName", new HashSet<String>()));
        if (categoryNames.isEmpty()) {
            categoryNames.add("all");
        } else if (categoryNames.contains("all") && categoryNames.size() > 1) {
            categoryNames.remove("all");

        }
        // The set's toString gives a bracketed list such as [a, b]; stripping the brackets and
        // every space leaves a,b, and this also removes any space inside a name.
        return categoryNames.toString().replace("[", "").replace("]", "")
                .replace(" ", "");

    }

    private void scheduleFetch() {
        synchronized (this) {
            // The counter rises before the post, under the lock nextPhoto waits on, so a waiting
            // caller cannot see zero while this message is still queued.
            pendingFetches++;
            Message msg = service.handler.obtainMessage(ImageUtils.REQUEST_FETCH, this);

            msg.sendToTarget();
        }
    }

    /**
     * Runs on the worker thread. Offline, it shows a toast and queues a random default. Online, it
     * first reloads a page when the URL queue is below the threshold, then converts the next URL.
     * Each call appends exactly one item.
     */
    final void addNextItem() {
        PhotoItem item;
        if (!ImageUtils.isNetworkAvailable(service)) {
            Toast.makeText(service, "Network UnAvailable", Toast.LENGTH_SHORT).show();
            item = randomItem();
        } else {
            if (service.imageUrls.size() < prefetchThreshold) {
                fetchThread.run();
            }
            item = takeQueuedItem();
        }
        service.readyItems.add(item);
    }

    /**
     * Falls back to a default image when no URL is queued, or when removeFirst finds the list
     * emptied in between.
     */
    private PhotoItem takeQueuedItem() {
        PhotoItem photo;
        if (service.imageUrls.isEmpty()) {
            photo = randomItem();
        } else {
            try {
                // cacheImageFile reuses an existing file of the same name and downloads only when
                // none exists.
                File file =
                        ImageUtils.cacheImageFile(service.imageUrls.removeFirst());
                int orientation =
                        ImageOrientation.readOrientation(service.getContentResolver(),
                                Uri.fromFile(file));
                photo = new PhotoItem(Uri.fromFile(file), orientation);
            } catch (NoSuchElementException e) {
                photo = randomItem();
            }
        }

        return photo;
    }

    private PhotoItem randomItem() {

        // nextInt(4) yields 0 to 3, so only defaults de0 to de3 are chosen here.
        int index = new Random().nextInt(4);
        Uri uri = Uri.fromFile(ImageUtils.getDefaultImageFile(service, index));
        int orientation =
                ImageOrientation.readOrientation(service.getContentResolver(), uri);
        return new PhotoItem(uri, orientation);
    }

    @Override
    protected void reset() {
        // Both service queues are emptied as well, so nothing prepared for the previous selection
        // is served.
        super.reset();
        service.imageUrls.clear();
        service.readyItems.clear();
    }

    @Override
    protected void initialize(String key, SourceOptions options) {
        super.initialize(key, options);
        maxCount = options.getMaxCount();
        prefetchThreshold = options.getMaxCount();
    }

    /**
     * Blocks until every posted fetch has been handled, then takes the oldest ready item, or a
     * random default when none is ready. An interrupt is swallowed and the wait resumes.
     * Scheduling the next fetch outside the lock keeps one item in preparation for each photo
     * served.
     */
    @Override
    public PhotoItem nextPhoto() {
        PhotoItem photo;
        synchronized (this) {
            // The loop rechecks the count after each wake-up, so a notify sent while other fetches
            // are still pending does not release the caller.
            while (pendingFetches > 0) {
                try {
                    this.wait();
                } catch (InterruptedException ie) {
                    // Ignore and wait again
                }
            }
            if (service.readyItems.isEmpty()) {
                photo = randomItem();
            } else
                photo = service.readyItems.removeFirst();

        }
        scheduleFetch();
        return photo;
    }
}
