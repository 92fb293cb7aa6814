/*
 * Lets a registry bind an encoder to a class and return itself for chaining.
 */
package app.encoding;

import app.encoder.ObjectEncoder;

public interface EncoderRegistry<T extends EncoderRegistry<T>> {

    <U> T registerEncoder(Class<U> cls, ObjectEncoder<? super U> encoder);
}
