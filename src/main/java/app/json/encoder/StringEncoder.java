package app.json.encoder;

import java.io.IOException;

import app.encoder.ValueEncoder;
import app.encoder.ValueEncoderContext;

/**
 * String encoder for Json.
 */
public final class StringEncoder implements ValueEncoder<String> {

  public static final StringEncoder INSTANCE = new StringEncoder();

  @Override
  public void encode(String value, ValueEncoderContext ctx) throws IOException {
    // Called raw, so anything but a String throws ClassCastException, and ctx must be a
    // ValueEncoderContext.
    ctx.add(value);
  }
}
