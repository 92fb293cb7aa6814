package app.encoder;

/**
 * Encodes an object of type T as a JSON object, field by field, through an
 * {@link ObjectEncoderContext}.
 */
public interface ObjectEncoder<T> extends Encoder<T, ObjectEncoderContext> {
}
