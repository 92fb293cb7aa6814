package app.encoding;

import app.encoder.Encoder;

/**
 * Self-typed, so registerEncoder returns the concrete registry and registrations can be chained.
 */
public interface EncoderRegistry<T extends EncoderRegistry<T>> {

    <U> T registerEncoder(Class<U> cls, Encoder<? super U> encoder);
}
