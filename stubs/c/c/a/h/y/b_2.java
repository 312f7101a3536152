// Stand-in for the media picker library's image-loader interface (the library can't be had).
package c.c.a.h.y;

import android.widget.ImageView;

public interface b_2 {
    void a(c.c.a.k.b_2 image, ImageView view, c_2 listener);
}
