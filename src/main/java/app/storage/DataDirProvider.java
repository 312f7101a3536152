/*
 * Supplies root/data as a zero-argument function for FileStore's lazy dataDir; getDataFile creates
 * the directory when needed.
 */
package app.storage;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.io.File;

public final class DataDirProvider extends Lambda<File> implements Function0<File> {
    public static final DataDirProvider INSTANCE = new DataDirProvider();

    public DataDirProvider() {
        super(0);
    }

    @Override
    public final File invoke() {
        return new File(FileStore.INSTANCE.getRootDir(), "data");
    }
}
