// Stand-in for the QR camera library's ZXingView (a camera device, so a plain stand-in).
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import b.a.a.a.f_2;

public class ZXingView extends f_2 {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
