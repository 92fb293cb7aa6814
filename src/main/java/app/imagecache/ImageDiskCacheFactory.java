/*
 * Disk cache factory preset with Glide's default directory name and size, under the given
 * context's cache dir.
 */
package app.imagecache;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskCache.Factory;

public final class ImageDiskCacheFactory extends DiskCacheFactory {
  public ImageDiskCacheFactory(Context context) {
    // Glide's defaults: 250 * 1024 * 1024 = 262,144,000 bytes, in image_manager_disk_cache.
    super(new DiskCacheDirectory(context, Factory.DEFAULT_DISK_CACHE_DIR), Factory.DEFAULT_DISK_CACHE_SIZE);
  }
}
