package app.json.encoder;

import app.encoder.ObjectEncoder;
import com.google.firebase.encoders.EncodingException;

public final class UnsupportedTypeEncoder implements ObjectEncoder {

  public static final UnsupportedTypeEncoder INSTANCE = new UnsupportedTypeEncoder();

  @Override
  public void encode(Object obj, Object ctx) {
    // Always throws; a null obj fails earlier, with a NullPointerException from getClass.
    throw new EncodingException(
        "Couldn't find encoder for type " + obj.getClass().getCanonicalName());
  }
}
