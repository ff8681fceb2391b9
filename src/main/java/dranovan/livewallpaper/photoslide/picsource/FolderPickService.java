package dranovan.livewallpaper.photoslide.picsource;

import dranovan.livewallpaper.photoslide.source.PhotoSource;

/**
 * Pick service whose sources are FolderPicker instances.
 */
public class FolderPickService extends PickService
{
    @Override
    public PhotoSource createSource()
    {
        return new FolderPicker(this);
    }
}
