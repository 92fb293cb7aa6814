/*
 * A sink for one value: each add takes a string or boolean and returns a context.
 */
package app.encoder;

import java.io.IOException;

/**
 * Takes the one value a {@link ValueEncoder} writes.
 */
public interface ValueEncoderContext {

    ValueEncoderContext add(String value) throws IOException;

    ValueEncoderContext add(boolean value) throws IOException;
}
