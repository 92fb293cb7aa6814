package app.imagecache;

import java.io.File;

import app.transform.CacheKey;

public interface DiskCache {
    

    /**
     * Marker type passed to put; it declares no methods.
     */
    public interface Writer2 {
    }

    public interface CacheFactory {
    }

    public File getFile(CacheKey key);

    public void delete(CacheKey key);

    public void put(CacheKey key, Writer2 writer);
}
