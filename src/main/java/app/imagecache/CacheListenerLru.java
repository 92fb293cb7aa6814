package app.imagecache;

import app.common.LruCache;
import app.common.LruCacheUtil;
import app.engine.Resource;
import app.engine.ResourceEngine;
import app.transform.CacheKey;

/**
 * An LRU cache of resources.
 */
public class CacheListenerLru extends LruCache<CacheKey, Resource<?>> implements CacheListener {

  public RemovalListener listener;

  public CacheListenerLru(int size) {
    super(size);
  }

  @Override
  public int getSize(Resource<?> item) {
    // The limit counts whatever size each resource reports.
    return item.getSize();
  }

  @Override
  public void onItemEvicted(CacheKey key, Resource<?> item) {
    RemovalListener listener = this.listener;
    if (listener != null) {
      // The listener must be a ResourceEngine; evicted resources go to its recycler, and with no
      // listener they are just dropped.
      ResourceEngine engine = (ResourceEngine) listener;
      LruCacheUtil.checkState();
      engine.recycler.recycle(item);
    }
  }
}
