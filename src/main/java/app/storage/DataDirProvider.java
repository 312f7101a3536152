package app.storage;

import f.r.a.a_2;
import f.r.b.e_2;

import java.io.File;

public final class DataDirProvider extends e_2<File> implements a_2<File> {
    public static final DataDirProvider INSTANCE = new DataDirProvider();

    public DataDirProvider() {
        super(0);
    }

    @Override
    public final File a() {
        // Resolves to root/"data". getDataFile creates it when missing.
        return new File(FileStore.access$getRootDir$p(FileStore.INSTANCE), "data");
    }
}
