/*
 * Checks that BarcodeDecoder.decode reads the text back from a QR code drawn into a bitmap, and
 * that it returns null for a plain white bitmap.
 */
package app.barcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarcodeDecoderTest {

    @Test
    fun decodesAQrCodeAndNothingFromABlankBitmap() {
        val size = 240
        val matrix = QRCodeWriter().encode("box:SN-0042", BarcodeFormat.QR_CODE, size, size)
        // The pixel index is row-major, x = it % 240 and y = it / 240, the same layout setPixels
        // uses with stride 240. Set modules become black.
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
        assertEquals("box:SN-0042", BarcodeDecoder.decode(bitmap))

        val blank = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        assertNull(BarcodeDecoder.decode(blank))
    }
}
