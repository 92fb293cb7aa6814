package app.json.encoder;

import java.io.IOException;

import app.encoder.ValueEncoder;
import app.encoder.ValueEncoderContext;

/**
 * Boolean encoder for Json.
 */
public final class BooleanEncoder implements ValueEncoder {

  public static final BooleanEncoder INSTANCE = new BooleanEncoder();

  @Override
  public void encode(Object o, Object ctx) throws IOException {
    // Unchecked cast: anything but a Boolean throws ClassCastException, and ctx must be a
    // ValueEncoderContext.
    Boolean value = (Boolean) o;
    ValueEncoderContext valueCtx = (ValueEncoderContext) ctx;
    valueCtx.add(value);
  }
}
