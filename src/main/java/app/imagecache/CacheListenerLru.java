/*
 * Keeps resources in memory by key, weighing each one by its own reported size and evicting the
 * least recently used. An evicted resource goes to the recycler of the engine stored in listener,
 * on the main thread. A listener that is not a ResourceEngine fails the cast.
 */
package app.imagecache;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

import app.engine.ResourceEngine;

/**
 * An LRU cache of resources.
 */
public class CacheListenerLru extends LruCache<Key, Resource<?>> implements CacheListener {

  public RemovalListener listener;

  public CacheListenerLru(int size) {
    super(size);
  }

  @Override
  public int getSize(Resource<?> item) {
    return item.getSize();
  }

  @Override
  public void onItemEvicted(Key key, Resource<?> item) {
    // Reading the field once means a concurrent change cannot slip between the null check and the
    // use.
    RemovalListener listener = this.listener;
    if (listener != null) {
      ResourceEngine engine = (ResourceEngine) listener;
      Util.assertMainThread();
      engine.recycler.recycle(item);
    }
  }
}
