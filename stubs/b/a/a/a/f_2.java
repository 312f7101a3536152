// Stand-in for the QR camera library's scan view (a camera device, so a plain stand-in).
package b.a.a.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Keeps only the camera's state. A decoded frame reaches the delegate while scanning is on.
 */
public class f_2 extends FrameLayout {

    public interface e_2 {
        /** The text of a decoded code. */
        void a(String result);

        void b(boolean isDark);

        /** The camera could not be opened. */
        void a();
    }

    private e_2 delegate;
    private boolean cameraOpen;
    private boolean spotting;

    public f_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(e_2 delegate) {
        this.delegate = delegate;
    }

    /** Opens the camera. */
    public void g() {
        cameraOpen = true;
    }

    /** Shows the scan box. */
    public void a() {
    }

    /** Starts looking for codes. */
    public void h() {
        spotting = cameraOpen;
    }

    /** Stops looking for codes. */
    public void j() {
        spotting = false;
    }

    /** Closes the camera. */
    public void i() {
        spotting = false;
        cameraOpen = false;
    }

    /** Releases the view. */
    public void d() {
        i();
        delegate = null;
    }

    /** What the camera's decoder reports; it reaches the delegate only while scanning. */
    public void reportScan(String text) {
        if (spotting && delegate != null) {
            delegate.a(text);
        }
    }
}
