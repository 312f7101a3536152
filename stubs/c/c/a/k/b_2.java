// Stand-in for the media picker library's picked item (the library can't be had).
package c.c.a.k;

public final class b_2 {

    private final long id;
    private final String path;
    private final String mimeType;

    public b_2(long id, String path, String mimeType) {
        this.id = id;
        this.path = path;
        this.mimeType = mimeType;
    }

    /** The MediaStore id. */
    public long d() {
        return id;
    }

    public String e() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }
}
