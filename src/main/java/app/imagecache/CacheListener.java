package app.imagecache;

/**
 * A memory cache of resources that tells a listener about the ones it drops.
 */
public interface CacheListener {

    /**
     * Takes the resources a cache drops.
     */
    interface RemovalListener {
    }
}
