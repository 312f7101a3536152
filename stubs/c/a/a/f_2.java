// Stand-in for the alert dialog library's item-click listener (the library can't be had).
package c.a.a;

public interface f_2 {
    /** position is -1 for the cancel button or Back, else 0, 1, ... for the other buttons. */
    void a(Object dialog, int position);
}
