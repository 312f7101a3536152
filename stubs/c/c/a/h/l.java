// Stand-in for the media picker library's config (the library can't be had).
package c.c.a.h;

import c.c.a.h.y.b_2;

public final class l {

    private static final l INSTANCE = new l();

    private b_2 imageLoader;

    public static l c() {
        return INSTANCE;
    }

    public void a(b_2 imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** The loader that the picker's screen asks for each item's thumbnail. */
    public b_2 b() {
        return imageLoader;
    }
}
