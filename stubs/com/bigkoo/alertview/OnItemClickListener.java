// Stand-in for the alert dialog library's item-click listener (the library can't be had).
package com.bigkoo.alertview;

public interface OnItemClickListener {
    /** position is -1 for the cancel button or Back, else 0, 1, ... for the other buttons. */
    void onItemClick(Object dialog, int position);
}
