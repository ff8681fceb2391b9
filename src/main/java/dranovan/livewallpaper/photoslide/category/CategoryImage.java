/*
 * Pairs a path with its cached local file, found once at construction through
 * ImageUtils.cacheImageFile, and keeps the owning service.
 */
package dranovan.livewallpaper.photoslide.category;

import java.io.File;

class CategoryImage {

    private String path;

    private File file;

    final CategoryPickService2 service;

    public CategoryImage(CategoryPickService2 service, String path) {
        this.service = service;
        this.path = path;
        this.file = ImageUtils.cacheImageFile(path);
    }

    public File getFile() {
        return file;
    }
}
