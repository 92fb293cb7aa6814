package app.encoder;

import java.io.IOException;

/**
 *
 * @param <TValue> The type of the Object.
 * @param <TContext> The type of the context used to add the object.
 */
public interface ObjectEncoder<TValue, TContext> {

    /**
     * Encodes object to outputStream.
     */
    void encode(TValue object, TContext outputStream) throws IOException;
}
