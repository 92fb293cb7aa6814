/*
 * Chains transformations so that each one's output becomes the next one's input, and builds its id
 * by joining every child id.
 */
package app.transform;

import java.util.Arrays;
import java.util.Collection;

import com.bumptech.glide.load.engine.Resource;

/**
 * A transformation that runs several {@link Transformation}s against the
 * provided {@link Resource} in order.
 */
public class MultiTransformation<T> implements Transformation<T> {

    public final Collection<? extends Transformation<T>> transformations;
    public String                                        id;

    @SafeVarargs
    public MultiTransformation(final Transformation<T>... transformations) {
        if (transformations.length < 1) {
            throw new IllegalArgumentException("MultiTransformation must contain "
                                               + "at least one Transformation");
        }
        // Arrays.asList wraps the varargs array as a fixed-size list rather than copying it.
        this.transformations = Arrays.asList(transformations);
    }

    @Override
    public String getId() {
        // The id is built once and cached in the id field; for example, children with ids "a" and
        // "b" give "ab".
        if (this.id == null) {
            StringBuilder sb = new StringBuilder();
            for (Transformation<T> transformation : this.transformations) {
                sb.append(transformation.getId());
            }
            this.id = sb.toString();
        }
        return this.id;
    }

    @Override
    public Resource<T> transform(final Resource<T> resource,
                                 final int outWidth, final int outHeight) {
        Resource<T> previous = resource;
        for (final Transformation<T> transformation : this.transformations) {
            final Resource<T> transformed = transformation.transform(previous, outWidth,
                    outHeight);
            // Recycle intermediate resources that are neither the input nor the new result.
            if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
                // With steps A, B and C on input R: A yields R1 and R is kept; B yields R2 and R1
                // is recycled; C yields R3 and R2 is recycled; R3 is returned.
                previous.recycle();
            }
            previous = transformed;
        }
        return previous;
    }

}
