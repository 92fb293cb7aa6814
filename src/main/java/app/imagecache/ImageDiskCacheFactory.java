package app.imagecache;

import android.content.Context;

public final class ImageDiskCacheFactory extends DiskCacheFactory {
  public ImageDiskCacheFactory(Context context) {
    // 250 * 1024 * 1024 = 262,144,000, within int range.
    super(new DiskCacheDirectory(context, "image_manager_disk_cache"), 250 * 1024 * 1024 );
  }
}
