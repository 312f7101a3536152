// Stand-in for the media picker library's media-type helper (the library can't be had).
package c.c.a.i;

public final class c_2 {

    /** Whether the item is a video. */
    public static boolean b(c.c.a.k.b_2 item) {
        return item.getMimeType() != null && item.getMimeType().startsWith("video/");
    }
}
