/*
 * Handles load requests that a category picker queues on the service's worker looper. It advances
 * the picker, then lowers the picker's pending count and wakes any thread waiting in nextPhoto.
 */
package dranovan.livewallpaper.photoslide.category;

import android.os.Handler;
import android.os.Message;

class CategoryMessageHandler implements Handler.Callback
{
    static final int MSG_LOAD = 100;

    final CategoryPickService2 service;

    CategoryMessageHandler(CategoryPickService2 service)
    {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        CategoryPicker picker = (CategoryPicker) msg.obj;
        switch (msg.what)
        {
            case MSG_LOAD:
            {
                int loads;
                synchronized (picker)
                {
                    // Only the count read before advancing is subtracted afterwards, so loads
                    // queued while advance runs stay pending.
                    loads = picker.pendingCount;
                }

                picker.advance();

                synchronized (picker)
                {
                    picker.pendingCount -= loads;
                    picker.notifyAll();
                }

                return true;
            }
        }

        return false;
    }
}
