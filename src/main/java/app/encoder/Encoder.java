package app.encoder;

import java.io.IOException;

/**
 *
 * @param <TValue> The type of the Object.
 * @param <TContext> The type of the context used to add the object.
 */
public interface Encoder<TValue, TContext> {

    /**
     * Encodes object into context.
     */
    void encode(TValue object, TContext context) throws IOException;
}
