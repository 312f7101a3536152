/*
 * Shows a short, centred toast of white 14sp text on a drawable background 80% of the screen wide,
 * built from the application context. The one static toast is cancelled before each new one, so
 * rapid messages replace each other rather than queue.
 */
package app.storage;

import android.content.res.Resources;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortevan.dxe.elec_mobile.CustomApplication;
import cn.com.tortevan.dxe.elec_mobile.R;
import kotlin.jvm.internal.Intrinsics;

public final class ToastUtil {
    public static Toast toast;
    public static final ToastUtil INSTANCE = new ToastUtil();

    public final void showToast(Object obj) {
        Toast previous = toast;
        if (previous != null) {
            previous.cancel();
        }
        toast = new Toast(CustomApplication.Companion.getInstance());
        if (toast != null) {
            // 0 is Toast.LENGTH_SHORT.
            toast.setDuration(0);
        }
        FrameLayout frameLayout = new FrameLayout(CustomApplication.Companion.getInstance());
        FrameLayout frameLayout2 = new FrameLayout(CustomApplication.Companion.getInstance());
        TextView textView = new TextView(CustomApplication.Companion.getInstance());
        // -2 is WRAP_CONTENT and 17 is Gravity.CENTER; the same values centre the inner frame and
        // the toast itself.
        textView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 17));
        Resources resources = CustomApplication.Companion.getInstance().getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "CustomApplication.instance.resources");
        // The inner frame is 80% of the screen width in pixels, truncated: 1080 px gives 864.
        frameLayout2.setLayoutParams(new FrameLayout.LayoutParams((int) (((double) resources.getDisplayMetrics().widthPixels) * 0.8d), -2, 17));
        frameLayout.addView(frameLayout2);
        frameLayout2.addView(textView);
        frameLayout2.setPadding(20, 30, 20, 30);
        frameLayout2.setBackgroundResource(R.drawable.toast_drawable);
        // -1 is the ARGB int 0xFFFFFFFF, opaque white.
        textView.setTextColor(-1);
        textView.setTextSize(14.0f);
        // String.valueOf shows a null argument as "null" rather than throwing.
        textView.setText(String.valueOf(obj));
        Toast toast2 = toast;
        if (toast2 != null) {
            toast2.setView(frameLayout);
        }
        toast2 = toast;
        if (toast2 != null) {
            toast2.setGravity(17, 0, 0);
        }
        toast2 = toast;
        if (toast2 != null) {
            toast2.show();
        }
    }
}
