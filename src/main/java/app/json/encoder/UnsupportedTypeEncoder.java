/*
 * Object encoder that writes nothing and always throws EncodingException naming the value's
 * canonical class; EncoderRegistry uses it as the default fallback for unregistered types.
 */
package app.json.encoder;

import app.encoder.ObjectEncoder;
import app.encoder.ObjectEncoderContext;
import com.google.firebase.encoders.EncodingException;

public final class UnsupportedTypeEncoder implements ObjectEncoder<Object> {

  public static final UnsupportedTypeEncoder INSTANCE = new UnsupportedTypeEncoder();

  @Override
  public void encode(Object obj, ObjectEncoderContext ctx) {
    throw new EncodingException(
        "Couldn't find encoder for type " + obj.getClass().getCanonicalName());
  }
}
