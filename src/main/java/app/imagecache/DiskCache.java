/*
 * Contract for a key-based disk cache: look up an entry's file, delete it, or write it through a
 * Writer.
 */
package app.imagecache;

import java.io.File;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache.Writer;

public interface DiskCache {
    

    public interface CacheFactory {
    }

    public File getFile(Key key);

    public void delete(Key key);

    public void put(Key key, Writer writer);
}
