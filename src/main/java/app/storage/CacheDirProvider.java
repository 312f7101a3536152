/*
 * Supplies root/cache as a zero-argument function for FileStore's lazy cacheDir; the path is built
 * here, not created on disk.
 */
package app.storage;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.io.File;

public final class CacheDirProvider extends Lambda<File> implements Function0<File> {
    public static final CacheDirProvider INSTANCE = new CacheDirProvider();

    public CacheDirProvider() {
        super(0);
    }

    @Override
    public final File invoke() {
        return new File(FileStore.INSTANCE.getRootDir(), "cache");
    }
}
