/*
 * Supplies root/resources as a zero-argument function; FileStore wraps it in a lazy, so the path
 * is built once, on first use, without creating the directory.
 */
package app.storage;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.io.File;

public final class ResourcesDirProvider extends Lambda<File> implements Function0<File> {
    public static final ResourcesDirProvider INSTANCE = new ResourcesDirProvider();

    public ResourcesDirProvider() {
        super(0);
    }

    @Override
    public final File invoke() {
        return new File(FileStore.INSTANCE.getRootDir(), "resources");
    }
}
