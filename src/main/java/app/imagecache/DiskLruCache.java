/*
 * Subclasses Glide's DiskLruCacheWrapper, passing folder and maximum size through; getFile answers
 * DiskCache by delegating to the wrapper's get, which gives null for a key not on disk.
 */
package app.imagecache;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import java.io.File;

/**
 * The {@link DiskCache} on Glide's size-bounded LRU disk cache; one per process, kept in instance.
 */
public class DiskLruCache extends DiskLruCacheWrapper implements DiskCache {
    public static DiskLruCache instance;

    public DiskLruCache(File directory, int maxSize) {
        super(directory, maxSize);
    }

    @Override
    public File getFile(Key key) {
        return get(key);
    }
}
