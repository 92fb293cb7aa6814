package app.json.encoder;

import java.io.IOException;

import app.encoder.ValueEncoder;
import app.encoder.ValueEncoderContext;

/**
 * String encoder for Json.
 */
public final class StringEncoder implements ValueEncoder {

  public static final StringEncoder INSTANCE = new StringEncoder();

  @Override
  public void encode(Object o, Object ctx) throws IOException {
    // Unchecked cast: anything but a String throws ClassCastException, and ctx must be a
    // ValueEncoderContext.
    String value = (String) o;
    ValueEncoderContext valueCtx = (ValueEncoderContext) ctx;
    valueCtx.add(value);
  }
}
