/*
 * Handles messages on the service's worker thread. Each REQUEST_FETCH carries the
 * CategoryImageSource as its object, makes it add one item to the ready queue, and then wakes
 * threads blocked in nextPhoto.
 */
package dranovan.livewallpaper.photoslide.category;

import android.os.Handler;
import android.os.Message;

class ImageMessageHandler implements Handler.Callback {
    final CategoryPickService service;

    ImageMessageHandler(CategoryPickService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = false;
        // The cast comes before the what check, so every message sent here must carry a
        // CategoryImageSource or the cast throws.
        CategoryImageSource source = (CategoryImageSource) message.obj;
        switch (message.what) {
            case ImageUtils.REQUEST_FETCH:
                int count;
                synchronized (source) {
                    // The count is captured before the work and subtracted after it, so fetches
                    // posted while addNextItem runs stay pending. For example, with 2 pending and
                    // 1 more posted meanwhile, 1 remains.
                    count = source.pendingFetches;
                }
                source.addNextItem();
                synchronized (source) {
                    source.pendingFetches -= count;
                    // Wakes the wait loop in nextPhoto, which then rechecks the count.
                    source.notifyAll();
                }
                handled = true;
                break;
        }
        return handled;
    }

}
