// Stand-in for the media picker library's image type (the library can't be had).
package com.esafirm.imagepicker.features.imageloader;

/** Where a thumbnail is shown: the picker's grid. */
public enum ImageType {
    GALLERY
}
