package app.encoder;

/**
 * Encodes an object of type T as a single JSON value through a {@link ValueEncoderContext}.
 */
public interface ValueEncoder<T> extends Encoder<T, ValueEncoderContext> {
}
