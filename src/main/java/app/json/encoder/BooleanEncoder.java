package app.json.encoder;

import java.io.IOException;

import app.encoder.ValueEncoder;
import app.encoder.ValueEncoderContext;

/**
 * Boolean encoder for Json.
 */
public final class BooleanEncoder implements ValueEncoder<Boolean> {

  public static final BooleanEncoder INSTANCE = new BooleanEncoder();

  @Override
  public void encode(Boolean value, ValueEncoderContext ctx) throws IOException {
    // Called raw, so anything but a Boolean throws ClassCastException, and ctx must be a
    // ValueEncoderContext.
    ctx.add(value);
  }
}
