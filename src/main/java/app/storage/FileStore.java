/*
 * Resolves the app's storage tree, a root directory with resources, cache and data subdirectories,
 * lazily through the provider functions, and offers small file operations on it. Most operations
 * swallow failures and report null or false. getDataFile, getResourceFile and createTempCacheFile
 * instead throw when their directory can't be made.
 */
package app.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

public final class FileStore {
    /**
     * LazyKt.lazy with no mode is synchronized, so each path is computed once on first getValue
     * and then reused. The child providers call getRootDir, so resolving any of them resolves
     * rootDir first.
     */
    public static final Lazy<File> rootDir = LazyKt.lazy(RootDirProvider.INSTANCE);
    public static final Lazy<File> resourcesDir = LazyKt.lazy(ResourcesDirProvider.INSTANCE);
    public static final Lazy<File> cacheDir = LazyKt.lazy(CacheDirProvider.INSTANCE);
    public static final Lazy<File> dataDir = LazyKt.lazy(DataDirProvider.INSTANCE);
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public static final FileStore INSTANCE = new FileStore();

    public final String toHex(byte[] bArr) {
        Intrinsics.checkParameterIsNotNull(bArr, "b");
        StringBuilder stringBuilder = new StringBuilder(bArr.length * 2);
        int length = bArr.length;
        for (int i = 0; i < length; i++) {
            // Masking with 240 and 15 splits the byte into high and low nibbles without sign
            // extension: byte 0xAB (-85) gives 10, then 11, appended as "ab".
            stringBuilder.append(HEX_DIGITS[(bArr[i] & 240) >>> 4]);
            stringBuilder.append(HEX_DIGITS[bArr[i] & 15]);
        }
        return stringBuilder.toString();
    }

    public final String computeMd5(File file) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        try (InputStream fileInputStream = new FileInputStream(file)) {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            Intrinsics.checkExpressionValueIsNotNull(instance, "MessageDigest.getInstance(\"MD5\")");
            byte[] bArr = new byte[1024];
            // Reads 1 KB chunks until read returns -1 at end of file; an empty file gives the
            // digest of no data.
            while (true) {
                int read = fileInputStream.read(bArr);
                if (read > 0) {
                    instance.update(bArr, 0, read);
                } else {
                    fileInputStream.close();
                    byte[] digest = instance.digest();
                    Intrinsics.checkExpressionValueIsNotNull(digest, "md5.digest()");
                    return toHex(digest);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or a read error, is returned as null rather than
            // thrown.
            return null;
        }
    }

    public final boolean ensureDir(File file) {
        // mkdirs also creates missing parents; true means the path exists or was just created.
        return file.exists() ? true : file.mkdirs();
    }

    public final File getCacheDir() {
        return cacheDir.getValue();
    }

    public final File getDataFile(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        // mkdir makes only the last level, so this succeeds only when the root directory already
        // exists; otherwise a RuntimeException is thrown.
        if (!getDataDir().exists() && !getDataDir().mkdir()) {
            throw new RuntimeException("生成数据文件失败");
        }
        return new File(getDataDir(), name);
    }

    public final File getDataDir() {
        return dataDir.getValue();
    }

    public final File getResourcesDir() {
        return resourcesDir.getValue();
    }

    public final File getResourceFile(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        if (!getResourcesDir().exists() && !getResourcesDir().mkdir()) {
            throw new RuntimeException("生成资源文件失败");
        }
        return new File(getResourcesDir(), name);
    }

    public final File getRootDir() {
        return rootDir.getValue();
    }

    public final File createTempCacheFile() throws IOException {
        if (!getCacheDir().exists() && !getCacheDir().mkdir()) {
            throw new RuntimeException("生成缓存文件失败");
        }
        // A null suffix makes createTempFile use ".tmp", giving names of "temp", random digits,
        // then ".tmp". The cache directory is recreated above if clearCache removed it.
        File createTempFile = File.createTempFile("temp", null, getCacheDir());
        Intrinsics.checkExpressionValueIsNotNull(createTempFile, "File.createTempFile(\"temp\", null, cacheDir)");
        return createTempFile;
    }

    public final void clearCache() {
        try {
            // deleteRecursively removes the cache directory itself as well as its contents; its
            // result and any exception are ignored.
            FilesKt.deleteRecursively(getCacheDir());
        } catch (Throwable th) {
        }
    }

    public final void deleteFile(File file) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        try {
            file.delete();
        } catch (Throwable th) {
        }
    }

    public final void deleteFileByPath(String str) {
        // A null path does nothing, and the delete result is discarded.
        if (str != null) {
            try {
                new File(str).delete();
            } catch (Throwable th) {
            }
        }
    }

    public final boolean renameFile(File rawFile, File destFile) {
        Intrinsics.checkParameterIsNotNull(rawFile, "rawFile");
        Intrinsics.checkParameterIsNotNull(destFile, "destFile");
        try {
            return rawFile.renameTo(destFile);
        } catch (Throwable th) {
            return false;
        }
    }

    public final boolean copyFile(File rawFile, File destFile) {
        Intrinsics.checkParameterIsNotNull(rawFile, "rawFile");
        Intrinsics.checkParameterIsNotNull(destFile, "destFile");
        try {
            // Success requires the source to exist and the resources directory to exist or be
            // creatable, whichever directory destFile is in.
            if (rawFile.exists() && INSTANCE.ensureDir(INSTANCE.getResourcesDir())) {
                // An existing destination is left unchanged and still counts as success; copyTo
                // runs with overwrite off and an 8192-byte buffer.
                if (!destFile.exists()) {
                    FilesKt.copyTo(rawFile, destFile, false, 8 * 1024);
                }
                return true;
            } else {
                throw new Exception("复制文件失败");
            }
        } catch (Throwable th) {
            return false;
        }
    }
}
