/*
 * Builds the disk cache on demand. The directory is the provider context's cache dir, plus the
 * provider's subdirectory name when one is set, and must exist or be creatable. The provider must
 * be a DiskCacheDirectory or the cast fails. Every successful call returns the same process-wide
 * DiskLruCache.
 */
package app.imagecache;

import java.io.File;

public class DiskCacheFactory implements DiskCache.CacheFactory {
    /**
     * Passed to the cache constructor, so it only matters on the first successful create.
     */
    public final int maxSize; 

    public final DirectoryProvider directoryProvider;

    public interface DirectoryProvider {
    }

    public DiskCacheFactory(DirectoryProvider directoryProvider, int maxSize) {
        this.maxSize = maxSize;
        this.directoryProvider = directoryProvider;
    }

    public DiskCache create() { 

        DiskCacheDirectory directory = (DiskCacheDirectory) directoryProvider;
        File cacheDir = directory.context.getCacheDir();
        if (cacheDir != null && directory.directoryName != null) {
            cacheDir = new File(cacheDir, directory.directoryName);
        }

        // mkdirs returns false for a directory that already exists, so the exists/isDirectory
        // check accepts it; null means no usable directory.
        if (cacheDir == null || !cacheDir.mkdirs() && (!cacheDir.exists() || !cacheDir.isDirectory())) {
            return null;
        }

        // One shared cache instance, created for the first directory requested
        DiskLruCache cache;
        // Locking on the class stops two threads from each building a cache.
        synchronized (DiskLruCache.class) {
            if (DiskLruCache.instance == null) {
                DiskLruCache.instance = new DiskLruCache(cacheDir, maxSize);
            }
            cache = DiskLruCache.instance;
        }
        return cache;
    }
}
