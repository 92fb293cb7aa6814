package app.encoder;

import java.io.IOException;

/**
 * Each add returns a context, so calls can be chained.
 */
public interface ObjectEncoderContext {

    /**
     * Adds a field holding any object. The long and int overloads take primitives without boxing.
     */
    ObjectEncoderContext add(FieldDescriptor name, Object value) throws IOException;

    /**
     * Adds a {@code long} field to the running encoder context.
     */
    ObjectEncoderContext add(FieldDescriptor name, long value) throws IOException;

    /**
     * Adds a {@code int} field to the running encoder context.
     */
    ObjectEncoderContext add(FieldDescriptor name, int value) throws IOException;

}
