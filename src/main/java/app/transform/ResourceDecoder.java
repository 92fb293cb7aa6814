package app.transform;

import java.io.IOException;

import com.bumptech.glide.load.engine.Resource;

/**
 * Turns a source of type T into a Resource of Z, sized toward the requested width and height.
 */
public interface ResourceDecoder<T, Z> {

    /**
     * Decodes the given source into a resource.
     *
     * @param source The data to decode.
     * @param width  The ideal width of the decoded resource.
     * @param height The ideal height of the decoded resource.
     * @throws IOException if the source can not be read.
     */
    Resource<Z> decode(T source, int width, int height)
            throws IOException;

    /**
     * Returns an id for this {@link ResourceDecoder}.
     */
    String getId();

}
