/*
 * Holds a context and a folder name as final fields for a DiskCacheFactory.DirectoryProvider; both
 * are set once in the constructor and no path is built here.
 */
package app.imagecache;

import android.content.Context;

/**
 * A disk cache directory: the named folder under the context's cache directory.
 */
public class DiskCacheDirectory implements DiskCacheFactory.DirectoryProvider {
    public final Context context;
    public final String directoryName;

    public DiskCacheDirectory(Context context, String directoryName) {
        this.context = context;
        this.directoryName = directoryName;
    }
}
