/*
 * Exercises the image cache layer in two parts. One is an LRU memory cache with a size budget that
 * passes evicted resources to its listener. The other is a disk cache, built by a factory, that
 * stores each entry as a file under the app cache directory. Sized is a minimal Resource whose
 * reported size drives eviction and which records whether it was recycled.
 */
package app.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.signature.StringSignature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.engine.ResourceEngine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageCacheTest {

    static final class Sized implements Resource<Object> {
        final int size;
        boolean recycled;

        Sized(int size) {
            this.size = size;
        }

        @Override public Object get() { return this; }
        @Override public int getSize() { return size; }
        @Override public void recycle() { recycled = true; }
    }

    @Test
    public void lruCacheHandsEvictionsToItsEngine() {
        // Capacity is 10 in the units of getSize, so two entries of size 6 (12 in total) cannot
        // both stay.
        CacheListenerLru cache = new CacheListenerLru(10);
        // The evicted entry goes to this listener, and the assertions below show that it ends up
        // recycled while the newer entry survives.
        cache.listener = new ResourceEngine();
        Sized first = new Sized(6);
        Sized second = new Sized(6);
        cache.put(new StringSignature("first"), first);
        cache.put(new StringSignature("second"), second);
        assertTrue(first.recycled);
        assertFalse(second.recycled);
        // Only the surviving second entry counts toward the size: 12 minus the evicted 6 leaves 6.
        assertEquals(6, cache.getCurrentSize());
    }

    @Test
    public void diskCacheFactoryKeepsOneCacheInTheImageFolder() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        DiskCache cache = new ImageDiskCacheFactory(context).create();
        Key key = new StringSignature("key");
        // The writer fills the file the cache hands it and returns true to report success; an
        // IOException is turned into false, which reports the write as failed.
        cache.put(key, file -> {
            try {
                Files.write(file.toPath(), "data".getBytes(StandardCharsets.UTF_8));
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        File file = cache.getFile(key);
        // Entries sit directly in the image_manager_disk_cache folder under the context's cache
        // directory.
        assertEquals(new File(context.getCacheDir(), "image_manager_disk_cache"), file.getParentFile());
        assertEquals("data", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        cache.delete(key);
        // After delete, getFile for the same key returns null instead of a stale file.
        assertNull(cache.getFile(key));
        // A second factory for the same context returns the identical cache object.
        assertSame(cache, new ImageDiskCacheFactory(context).create());
    }
}
