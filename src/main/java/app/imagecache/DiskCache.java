package app.imagecache;

import java.io.File;

import com.bumptech.glide.load.Key;

public interface DiskCache {
    

    /**
     * Writes an entry's content into the file that put hands it.
     */
    public interface Writer2 extends com.bumptech.glide.load.engine.cache.DiskCache.Writer {
    }

    public interface CacheFactory {
    }

    public File getFile(Key key);

    public void delete(Key key);

    public void put(Key key, Writer2 writer);
}
