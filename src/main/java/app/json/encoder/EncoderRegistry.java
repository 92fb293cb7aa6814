/*
 * Holds the encoders and settings used to produce JSON: value encoders, which write bare values,
 * and object encoders, which write fields. The constructor installs value encoders for String,
 * Boolean and Date. registerEncoder moves a class into the object map by taking it out of the
 * value map.
 */
package app.json.encoder;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.encoder.ObjectEncoder;
import app.encoder.ValueEncoder;
import app.encoder.ValueEncoderContext;

/**
 * An {@link app.encoding.EncoderRegistry} that holds object and value encoders.
 *
 * <p>Provides default value encoders for String, Boolean and Date.
 */
public final class EncoderRegistry implements app.encoding.EncoderRegistry<EncoderRegistry> {

  public final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
  public final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
  /**
   * Used for any class found in neither map; the default throws, so unregistered types fail
   * instead of being written.
   */
  public ObjectEncoder<Object> fallbackEncoder = UnsupportedTypeEncoder.INSTANCE;
  public boolean ignoreNullValues = false;

  public EncoderRegistry() {
    // install default encoders

    valueEncoders.put(String.class, StringEncoder.INSTANCE);
    objectEncoders.remove(String.class);

    valueEncoders.put(Boolean.class, BooleanEncoder.INSTANCE);
    objectEncoders.remove(Boolean.class);

    valueEncoders.put(Date.class, DATE_ENCODER);
    objectEncoders.remove(Date.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> EncoderRegistry registerEncoder(Class<T> clazz,
      ObjectEncoder<? super T> encoder) {
    // Registering an object encoder drops any value encoder for the same class; for example,
    // registerEncoder(Date.class, e) replaces the default DATE_ENCODER. Returning this lets calls
    // be chained.
    objectEncoders.put(clazz, encoder);
    valueEncoders.remove(clazz);
    return this;
  }

  public static final DateEncoder DATE_ENCODER = new DateEncoder();

  public static final class DateEncoder implements ValueEncoder<Date> {

    public static final DateFormat ISO_DATE_FORMAT =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
      // Fixing the zone to UTC makes the literal Z suffix in the pattern true for every formatted
      // date, whatever the device's zone is.
      ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Date date, ValueEncoderContext ctx) throws IOException {
      ctx.add(ISO_DATE_FORMAT.format(date));
    }
  }
}
