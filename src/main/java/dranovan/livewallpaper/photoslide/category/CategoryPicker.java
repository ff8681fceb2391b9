/*
 * Shows photos chosen by category and falls back to bundled default images when offline or when no
 * URLs are known. initialize starts a thread that fetches the URL list and queues the first load.
 * Each load then runs advance on the service's worker thread, which fills the service's current
 * and next photo and moves the index. nextPhoto blocks until pendingCount drops to zero, hands out
 * the current photo and queues the next load. The index, the URL list and the photos are shared
 * through the service between the caller, the worker thread and the fetch callback.
 */
package dranovan.livewallpaper.photoslide.category;

import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import dranovan.livewallpaper.photoslide.picsource.ImageOrientation;
import dranovan.livewallpaper.photoslide.source.PhotoItem;
import dranovan.livewallpaper.photoslide.source.PhotoSource;
import dranovan.livewallpaper.photoslide.source.SourceOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

class CategoryPicker extends PhotoSource
{
    final CategoryPickService2 service;
    int pendingCount = 0;

    private int imageCount = 0;
    private Thread fetchThread;
    int index = 0;

    private Set<String> categoryNames;
    private CategoryImage pendingImage;

    public CategoryPicker(CategoryPickService2 service)
    {
        super();
        this.service = service;
    }

    /**
     * An index past the end falls back to the last URL. For example, with 10 URLs, index 10 loads
     * entry 9.
     */
    private PhotoItem loadImage(int i)
    {
        PhotoItem photoItem = null;

        try
        {
            File img = ImageUtils.cacheImageFile(service.imageUrls.get(i));
            int orientation = ImageOrientation.readOrientation(
                    service.getContentResolver(),
                    Uri.fromFile(img));
            photoItem = new PhotoItem(Uri.fromFile(img), orientation);
        } catch (IndexOutOfBoundsException exc)
        {
            File img = ImageUtils.cacheImageFile(service.imageUrls.get(service.imageUrls.size() - 1));
            int orientation = ImageOrientation.readOrientation(
                    service.getContentResolver(),
                    Uri.fromFile(img));
            photoItem = new PhotoItem(Uri.fromFile(img), orientation);
        }

        return photoItem;
    }

    /**
     * Builds the parameters menu=category_image, the given category ids and sort=random, then
     * passes them with ImageUtils.API_URL and a callback to b.
     */
    private void requestPhotoList(String categoryId)
    {
        com.a.a.a.h params = new com.a.a.a.h();
        params.a("menu", "category_image");
        params.a("category_id", categoryId);
        params.a("sort", "random");

        com.a.a.a.a client = new com.a.a.a.a();
        client.b(ImageUtils.API_URL, params, new com.a.a.a.d()
        {
            @Override
            public void a(String response)
            {
                // The old list is cleared and index set to 0 before parsing. A failed or
                // unsuccessful response therefore leaves the list empty, and advance falls back to
                // default images.
                if (!service.imageUrls.isEmpty())
                {
                    service.imageUrls.clear();
                    service.imageUrls.trimToSize();
                    index = 0;
                }

                try
                {
                    JSONObject result = new JSONObject(response);
                    // Only a success value of T, in any case, is read. imageCount is raised to the
                    // array length before the URI-decoded img_url values are appended.
                    if (result.getString("success").equalsIgnoreCase("T"))
                    {
                        JSONArray imgsArray = new JSONArray(result.getString("contents"));
                        raiseImageCount(imgsArray.length());

                        for (int idx = 0; idx < imgsArray.length(); idx++)
                        {
                            JSONObject imgObj = imgsArray.getJSONObject(idx);
                            service.imageUrls.add(Uri.decode(imgObj.getString("img_url")));
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void a(Throwable error)
            {
                error.printStackTrace();
            }
        });
    }

    /**
     * Keeps imageCount as the largest count seen, so a shorter fetched list never lowers it.
     */
    final void raiseImageCount(int count)
    {
        if (imageCount < count)
        {
            imageCount = count;
        }
    }

    /**
     * An empty preference set becomes all, and all is dropped when other names are chosen.
     */
    final String joinCategoryNames()
    {
        categoryNames = new HashSet<String>(service.prefs.getStringSet("categoryName", new HashSet<String>()));
        if (categoryNames.isEmpty())
            categoryNames.add("all");
        else if (categoryNames.contains("all") && categoryNames.size() > 1)
            categoryNames.remove("all");

        // A set holding all, 12 and 7 prints as [12, 7] or [7, 12], which becomes 12,7 or 7,12.
        // HashSet order is unspecified, and spaces inside names are stripped too.
        return categoryNames.toString().replace("[", "")
                .replace("]", "").replace(" ", "");
    }

    /**
     * The count is raised before the message is sent, so nextPhoto waits for this load.
     */
    private void queueLoad()
    {
        synchronized (this)
        {
            ++pendingCount;

            Message m = service.handler.obtainMessage(CategoryMessageHandler.MSG_LOAD, this);
            m.sendToTarget();
        }
    }

    /**
     * Runs on the worker thread.
     */
    final void advance()
    {
        if (ImageUtils.isNetworkAvailable(service) == false)
        {
            // The toast appears only at index 0, so it is not repeated on every photo while
            // offline.
            if (index == 0)
                Toast.makeText(service, "Network UnAvailable", Toast.LENGTH_SHORT).show();
            service.currentImage = randomImage();
        } else
        {
            if (service.imageUrls.size() == 0)
            {
                service.currentImage = randomImage();
            } else
            {
                // The prefetched next photo is reused when present, so only the first load reads
                // two files.
                if (service.nextImage == null)
                    service.currentImage = loadImage(index);
                else
                    service.currentImage = service.nextImage;
                // Prefetches one ahead; loadImage clamps index + 1 past the end to the last URL.
                service.nextImage = loadImage(index + 1);
            }
        }

        advanceIndex();
    }

    /**
     * With imageCount 10, index 8 runs the fetch and moves to 9, index 9 wraps to 0, and any other
     * index just increments.
     */
    private void advanceIndex()
    {
        if (index == imageCount - 2)
        {
            // run is called directly, not start, so the fetch runs on the current thread before
            // the index moves.
            fetchThread.run();
            index++;
        } else if (index == imageCount - 1)
        {
            index = 0;
        } else
            index++;
    }

    private PhotoItem randomImage()
    {
        Random rand = new Random();
        // Picks one of the default images 0 to 3.
        int imgIdx = rand.nextInt(4);
        Uri imageUri = Uri.fromFile(ImageUtils.getDefaultImageFile(service,
                imgIdx));
        int orientation = ImageOrientation.readOrientation(
                service.getContentResolver(), imageUri);
        return new PhotoItem(imageUri, orientation);
    }

    @Override
    protected void reset()
    {
        super.reset();
    }

    @Override
    protected void initialize(String path, SourceOptions options)
    {
        super.initialize(path, options);

        // Starts from the count in the options; raiseImageCount may later increase it.
        imageCount = options.getImageCount();
        fetchThread = new Thread()
        {
            @Override
            public void run()
            {
                if (ImageUtils.isNetworkAvailable(service))
                    requestPhotoList(joinCategoryNames());

                interrupt();
            }
        };
        fetchThread.start();
        // The first load can run before the fetch returns, in which case it shows a default image.
        queueLoad();
    }

    @Override
    public PhotoItem nextPhoto()
    {
        PhotoItem photo = null;

        synchronized (this)
        {
            // Waits until every queued load has finished, so the photos read here are fully set.
            while (pendingCount > 0)
            {
                try
                {
                    wait();
                } catch (InterruptedException e)
                {
                }
            }

            photo = service.currentImage;
            // The next photo is promoted at once; the load queued below then refills the next
            // slot.
            service.currentImage = service.nextImage;
        }

        queueLoad();

        return photo;
    }
}
