// Stand-in for the media picker library's picked item (the library can't be had).
package com.esafirm.imagepicker.model;

public final class Image {

    private final long id;
    private final String path;
    private final String mimeType;

    public Image(long id, String path, String mimeType) {
        this.id = id;
        this.path = path;
        this.mimeType = mimeType;
    }

    /** The MediaStore id. */
    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }
}
