package app.transform;

import com.bumptech.glide.load.engine.Resource;

/**
 * A transformer for {@link Resource} objects.
 *
 * @param <T> The type of the resource's data.
 */
public interface Transformation<T> {

    /**
     * Returns a {@link Resource} containing a transformed version of the
     * given {@link Resource} respecting the given width and height.
     *
     * @param resource The resource to transform.
     * @param outWidth The ideal width of the transformed resource.
     * @param outHeight The ideal height of the transformed resource.
     */
    Resource<T> transform(Resource<T> resource, int outWidth, int outHeight);

    /**
     * Returns a string identifying this transformation.
     */
    String getId();

}
