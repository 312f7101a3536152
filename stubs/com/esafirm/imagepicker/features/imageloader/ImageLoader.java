// Stand-in for the media picker library's image-loader interface (the library can't be had).
package com.esafirm.imagepicker.features.imageloader;

import android.widget.ImageView;

import com.esafirm.imagepicker.model.Image;

public interface ImageLoader {
    void loadImage(Image image, ImageView imageView, ImageType imageType);
}
