// Stand-in for the media picker library's image-load listener (the library can't be had).
package c.c.a.h.y;

public interface c_2 {
}
