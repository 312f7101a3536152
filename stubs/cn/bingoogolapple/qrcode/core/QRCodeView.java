// Stand-in for the QR camera library's scan view (a camera device, so a plain stand-in).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Keeps only the camera's state. A decoded frame reaches the delegate while scanning is on.
 */
public class QRCodeView extends FrameLayout {

    public interface Delegate {
        /** The text of a decoded code. */
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        /** The camera could not be opened. */
        void onScanQRCodeOpenCameraError();
    }

    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the camera. */
    public void startCamera() {
        cameraOpen = true;
    }

    /** Shows the scan box. */
    public void showScanRect() {
    }

    /** Starts looking for codes. */
    public void startSpot() {
        spotting = cameraOpen;
    }

    /** Stops looking for codes. */
    public void stopSpot() {
        spotting = false;
    }

    /** Closes the camera. */
    public void stopCamera() {
        spotting = false;
        cameraOpen = false;
    }

    /** Releases the view. */
    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** What the camera's decoder reports; it reaches the delegate only while scanning. */
    public void reportScan(String text) {
        if (spotting && delegate != null) {
            delegate.onScanQRCodeSuccess(text);
        }
    }
}
