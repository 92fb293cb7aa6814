/*
 * Writes Java values as JSON to a Writer through Android's JsonWriter. encodeValue writes nulls,
 * numbers, arrays, collections and maps directly. Other objects go, in this order, to an object
 * encoder, a value encoder, enum naming or the fallback encoder. Object encoders call back into
 * the add(FieldDescriptor, …) methods to emit named fields, and value encoders call add(String) or
 * add(boolean) to emit bare values, so one writer serves the whole recursive walk. Named fields
 * pass through encodeField, which applies the null-value rule.
 */
package app.json.encoder;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import app.encoder.ObjectEncoder;
import com.google.firebase.encoders.EncodingException;
import app.encoder.FieldDescriptor;
import app.encoder.ObjectEncoderContext;
import app.encoder.ValueEncoder;
import app.encoder.ValueEncoderContext;

/**
 * An {@link ObjectEncoderContext} that generates JSON with streaming API.
 */
public final class JsonObjectEncoderContext implements ObjectEncoderContext, ValueEncoderContext {

  public final JsonWriter writer;
  public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
  public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
  public final ObjectEncoder<Object> fallbackEncoder;
  public final boolean ignoreNullValues;
  public boolean active = true;

  /**
   * The encoder maps are stored by reference, so entries added to them afterwards are seen by this
   * context.
   */
  public JsonObjectEncoderContext(Writer output, Map<Class<?>, ObjectEncoder<?>> objectEncoders,
      Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder,
      boolean ignoreNullValues) {
    this.writer = new JsonWriter(output);
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
    this.ignoreNullValues = ignoreNullValues;
  }

  /**
   * Encodes the given value.
   *
   * <p>When {@code inline} is {@code true}, the value is written without an enclosing object.
   * Null values, arrays, collections, dates, enums and numbers cannot be encoded inline.
   */
  public JsonObjectEncoderContext encodeValue(Object obj, boolean inline) throws IOException {
    // Inline means no beginObject or endObject is written around the value, so its encoder must
    // itself emit fields. The listed kinds write bare values or arrays, so they are rejected up
    // front with EncodingException.
    if (inline && (obj == null || obj.getClass().isArray()
            || obj instanceof Collection || obj instanceof Date
            || obj instanceof Enum  || obj instanceof Number)) {
      throw new EncodingException(String.format("%s cannot be encoded inline",
              obj == null ? null : obj.getClass()));
    }
    if (obj == null) {
      writer.nullValue();
      return this;
    } else if (obj instanceof Number) {
      writer.value((Number) obj);
      return this;
    } else if (obj.getClass().isArray()) {
      // A byte[] becomes one Base64 string without line breaks, not a JSON array of numbers.
      if (obj instanceof byte[]) {
        byte[] bytes = (byte[]) obj;
        checkActive();
        writer.value(Base64.encodeToString(bytes, Base64.NO_WRAP));
        return this;
      }
      writer.beginArray();
      if (obj instanceof int[]) {
        int[] ints = (int[]) obj;
        for (int i : ints) {
          writer.value(i);
        }
      } else if (obj instanceof long[]) {
        long[] longs = (long[]) obj;
        for (long l : longs) {
          checkActive();
          writer.value(l);
        }
      } else if (obj instanceof double[]) {
        double[] doubles = (double[]) obj;
        for (double d : doubles) {
          writer.value(d);
        }
      } else if (obj instanceof boolean[]) {
        boolean[] booleans = (boolean[]) obj;
        for (boolean b : booleans) {
          writer.value(b);
        }
      } else if (obj instanceof Number[]) {
        // Boxed numbers recurse through encodeValue, so a null element is written as null; for
        // example, {1, null} gives [1,null].
        Number[] numbers = (Number[]) obj;
        for (Number n : numbers) {
          encodeValue(n, false);
        }
      } else {
        // Any other array is treated as Object[], and each element is encoded recursively and not
        // inline, so nested arrays and objects get their own brackets.
        Object[] objects = (Object[]) obj;
        for (Object o : objects) {
          encodeValue(o, false);
        }
      }
      writer.endArray();
    } else if (obj instanceof Collection) {
      Collection<?> collection = (Collection<?>) obj;
      writer.beginArray();
      for (Object o : collection) {
        encodeValue(o, false);
      }
      writer.endArray();
    } else if (obj instanceof Map) {
      // Map keys must be Strings. A non-String key makes the cast in the encodeField call fail,
      // and the ClassCastException is rethrown as EncodingException naming the key and its class.
      Map<?, ?> map = (Map<?, ?>) obj;
      writer.beginObject();
      for (Map.Entry<?, ?> entry : map.entrySet()) {
        final Object key = entry.getKey();
        try {
          encodeField((String) key, entry.getValue());
        } catch (ClassCastException e) {
          throw new EncodingException(
              String.format("Only String keys are currently supported in maps, got %s of type %s instead.",
                  key, key.getClass()), e);
        }
      }
      writer.endObject();
    } else {
      // extended objects and value type encoding
      ObjectEncoder objectEncoder = objectEncoders.get(obj.getClass());
      // The lookup uses the exact runtime class, so an encoder registered for a supertype or
      // interface does not match. When one is found, the object is wrapped in braces unless
      // inline.
      if (objectEncoder != null) {
        if (!inline) {
          writer.beginObject();
        }
        objectEncoder.encode(obj, this);
        if (!inline) {
          writer.endObject();
        }
        return this;
      }
      ValueEncoder valueEncoder = valueEncoders.get(obj.getClass());
      // Value encoders write a bare value, such as the single formatted string from DateEncoder,
      // so no braces are added here.
      if (valueEncoder != null) {
        valueEncoder.encode(obj, this);
        return this;
      }
      // Enums reach this point only when no encoder is registered for their class, and they are
      // written as their constant name; for example, a constant RED becomes "RED".
      if (obj instanceof Enum<?>) {
        String enumName = ((Enum<?>) obj).name();
        checkActive();
        writer.value(enumName);
        return this;
      }
      // The opening brace is written before the fallback runs, so with the default fallback,
      // encoding fails after "{" has already been output.
      if (!inline) {
        writer.beginObject();
      }
      fallbackEncoder.encode(obj, this);
      if (!inline) {
        writer.endObject();
      }
    }
    return this;
  }

  @Override
  public ObjectEncoderContext add(FieldDescriptor field, Object value)
      throws IOException {
    // Object encoders add fields through this method, so their null handling follows encodeField.
    return encodeField(field.name, value);
  }

  @Override
  public ValueEncoderContext add(String value) throws IOException {
    checkActive();
    writer.value(value);
    return this;
  }

  @Override
  public ValueEncoderContext add(boolean value) throws IOException {
    checkActive();
    writer.value(value);
    return this;
  }

  @Override
  public ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException {
    // Primitive fields can't be null, so the name and value are always written, even when
    // ignoreNullValues is true.
    String key = field.name;
    checkActive();
    writer.name(key);
    checkActive();
    writer.value(value);
    return this;
  }

  @Override
  public ObjectEncoderContext add(FieldDescriptor field, long value)
      throws IOException {
    String key = field.name;
    checkActive();
    writer.name(key);
    checkActive();
    writer.value(value);
    return this;
  }

  public JsonObjectEncoderContext encodeField(final String key, final Object object)
      throws IOException {
    // With ignoreNullValues true, a null field is dropped along with its name, so fields a=null
    // then b=1 give {"b":1}; otherwise they give {"a":null,"b":1}. Map entries follow the same
    // rule.
    if (ignoreNullValues) {
      if (object == null) {
        return this;
      }
      checkActive();
      writer.name(key);
      return encodeValue(object, false);
    }
    checkActive();
    writer.name(key);
    if (object == null) {
      writer.nullValue();
      return this;
    }
    return encodeValue(object, false);
  }

  /**
   * Throws IllegalStateException once active is false, which stops any further output through this
   * context.
   */
  public final void checkActive() {
    if (!active) {
      throw new IllegalStateException("Parent context used since this context was created. "
          + "Cannot use this context anymore.");
    }
  }
}
