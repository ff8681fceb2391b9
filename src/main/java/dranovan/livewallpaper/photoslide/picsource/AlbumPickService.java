/*
 * Pick service whose sources are AlbumPicker instances bound to this service.
 */
package dranovan.livewallpaper.photoslide.picsource;

import dranovan.livewallpaper.photoslide.source.PhotoSource;

public class AlbumPickService extends PickService
{
    @Override
    public PhotoSource createSource()
    {
        return new AlbumPicker(this);
    }
}
