/*
 * Picks the storage root: the app's external DCIM files directory on Android 10 and later,
 * otherwise a fixed folder at the top of external storage.
 */
package app.storage;

import android.os.Build;
import android.os.Environment;

import cn.com.tortevan.dxe.elec_mobile.CustomApplication;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.io.File;

public final class RootDirProvider extends Lambda<File> implements Function0<File> {
    public static final RootDirProvider INSTANCE = new RootDirProvider();

    public RootDirProvider() {
        super(0);
    }

    @Override
    public final File invoke() {
        File file = new File(Environment.getExternalStorageDirectory(), "com.example.app");
        // Android 10+ uses the app-specific DCIM directory when available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File externalFilesDir = CustomApplication.Companion.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM);
            // getExternalFilesDir returns null when shared storage is unavailable, and then the
            // external-storage folder is kept even on Android 10 and later.
            if (externalFilesDir != null) {
                file = externalFilesDir;
            }
        }
        return file;
    }
}
