package app.encoder;

import java.io.IOException;

/**
 * Each add returns a context, so calls can be chained.
 */
public interface ObjectEncoderContext {

    /**
     * Adds a field holding any object. The long and int overloads take primitives without boxing.
     */
    ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException;

    /**
     * Adds a {@code long} field to the running encoder context.
     */
    ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException;

    /**
     * Adds a {@code int} field to the running encoder context.
     */
    ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException;

}
