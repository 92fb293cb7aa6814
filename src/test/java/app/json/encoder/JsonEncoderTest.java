/*
 * Drives JsonObjectEncoderContext directly with the encoders and null-handling flag held by an
 * EncoderRegistry. It writes to a StringWriter so the produced JSON can be compared as text. The
 * tests cover built-in value types, an object encoder registered for Point, the errors for a type
 * with no encoder and for non-string map keys, and dropping null map entries.
 */
package app.json.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.encoders.EncodingException;

import org.junit.Test;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import app.encoder.FieldDescriptor;
import app.event.Priority;

public class JsonEncoderTest {

    static final class Point {
        final int x = 3;
        final String s = "a";
    }

    /**
     * Builds a fresh context on each call from the registry's current fields, so a flag changed on
     * the registry beforehand is honoured. It flushes the context's writer before reading the
     * buffer so that no pending output is missed.
     */
    private static String encode(EncoderRegistry registry, Object value) throws IOException {
        StringWriter out = new StringWriter();
        JsonObjectEncoderContext context = new JsonObjectEncoderContext(out, registry.objectEncoders,
                registry.valueEncoders, registry.fallbackEncoder, registry.ignoreNullValues);
        context.encodeValue(value, false);
        context.writer.flush();
        return out.toString();
    }

    @Test
    public void encodesValuesAndRegisteredObjects() throws IOException {
        // The Point encoder adds x and then s, and the expected output keeps that order.
        EncoderRegistry registry = new EncoderRegistry().registerEncoder(Point.class,
                (point, context) -> context.add(FieldDescriptor.of("x"), point.x)
                        .add(FieldDescriptor.of("s"), point.s));
        // LinkedHashMap keeps insertion order, and the exact-string expectation below relies on
        // it.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("date", new Date(0));
        map.put("flag", true);
        map.put("list", Arrays.asList(1, 2.5, "x"));
        map.put("ints", new int[] {1, 2});
        map.put("bytes", new byte[] {1, 2, 3});
        map.put("point", new Point());
        map.put("priority", Priority.HIGHEST);
        map.put("none", null);
        // Dates are written as UTC ISO-8601 strings with milliseconds, int arrays as JSON arrays,
        // byte arrays as one Base64 string, and enums by name. A null value is written as a
        // literal null when nulls are not ignored.
        assertEquals("{\"date\":\"1970-01-01T00:00:00.000Z\",\"flag\":true,\"list\":[1,2.5,\"x\"],"
                + "\"ints\":[1,2],\"bytes\":\"AQID\",\"point\":{\"x\":3,\"s\":\"a\"},"
                + "\"priority\":\"HIGHEST\",\"none\":null}", encode(registry, map));
    }

    @Test
    public void rejectsUnregisteredTypesAndNonStringKeys() {
        EncoderRegistry registry = new EncoderRegistry();
        EncodingException unregistered = assertThrows(EncodingException.class,
                () -> encode(registry, new Point()));
        // The message uses the dotted nested-class form of the name, not the binary name with a
        // dollar sign.
        assertEquals("Couldn't find encoder for type app.json.encoder.JsonEncoderTest.Point",
                unregistered.getMessage());
        // A map keyed by an Integer is rejected, because JSON object keys must be strings.
        assertThrows(EncodingException.class,
                () -> encode(registry, Collections.singletonMap(1, "one")));
    }

    @Test
    public void dropsNullFieldsWhenAsked() throws IOException {
        EncoderRegistry registry = new EncoderRegistry();
        // The flag is set on the registry before encode, which copies it into the new context.
        registry.ignoreNullValues = true;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("none", null);
        map.put("name", "n");
        assertEquals("{\"name\":\"n\"}", encode(registry, map));
    }
}
