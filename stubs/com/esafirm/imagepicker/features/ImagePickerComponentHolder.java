// Stand-in for the media picker library's config (the library can't be had).
package com.esafirm.imagepicker.features;

import com.esafirm.imagepicker.features.imageloader.ImageLoader;

public final class ImagePickerComponentHolder {

    private static final ImagePickerComponentHolder INSTANCE = new ImagePickerComponentHolder();

    private ImageLoader imageLoader;

    public static ImagePickerComponentHolder getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** The loader that the picker's screen asks for each item's thumbnail. */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
