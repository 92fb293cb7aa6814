/*
 * Receives a memory cache's evicted resources as a CacheListener.RemovalListener; its single
 * recycler passes each one to Glide's Resource.recycle.
 */
package app.engine;

import com.bumptech.glide.load.engine.Resource;

import app.imagecache.CacheListener;

/**
 * The engine a resource cache hands its evicted resources to, for recycling.
 */
public class ResourceEngine implements CacheListener.RemovalListener {

    public final ResourceRecycler recycler = new ResourceRecycler();

    public static class ResourceRecycler {

        public void recycle(Resource<?> resource) {
            resource.recycle();
        }
    }
}
