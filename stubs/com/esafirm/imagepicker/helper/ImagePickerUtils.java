// Stand-in for the media picker library's media-type helper (the library can't be had).
package com.esafirm.imagepicker.helper;

import com.esafirm.imagepicker.model.Image;

public final class ImagePickerUtils {

    /** Whether the item is a video. */
    public static boolean isVideoFormat(Image item) {
        return item.getMimeType() != null && item.getMimeType().startsWith("video/");
    }
}
