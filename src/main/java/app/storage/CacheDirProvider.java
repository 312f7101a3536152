package app.storage;

import f.r.a.a_2;
import f.r.b.e_2;

import java.io.File;

public final class CacheDirProvider extends e_2<File> implements a_2<File> {
    public static final CacheDirProvider INSTANCE = new CacheDirProvider();

    public CacheDirProvider() {
        super(0);
    }

    @Override
    public final File a() {
        // Resolves to root/"cache". The directory is not created here.
        return new File(FileStore.access$getRootDir$p(FileStore.INSTANCE), "cache");
    }
}
