/*
 * Checks that MultiTransformation applies its steps in order and recycles the intermediate
 * resources it creates along the way. It must leave both the caller's input and the final result
 * unrecycled, and it builds its id by joining the step ids. Text is a string Resource that records
 * recycling. Append makes a new Text on each step and logs it in made so the test can inspect
 * every intermediate.
 */
package app.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.load.engine.Resource;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MultiTransformationTest {

    static final class Text implements Resource<String> {
        final String value;
        boolean recycled;

        Text(String value) {
            this.value = value;
        }

        @Override public String get() { return value; }
        @Override public int getSize() { return value.length(); }
        @Override public void recycle() { recycled = true; }
    }

    /** Appends its id; the id "=" hands its input back unchanged. */
    static final class Append implements Transformation<String> {
        final String id;
        final List<Text> made;

        Append(String id, List<Text> made) {
            this.id = id;
            this.made = made;
        }

        @Override
        public Resource<String> transform(Resource<String> resource, int outWidth, int outHeight) {
            if (id.equals("=")) {
                return resource;
            }
            Text text = new Text(resource.get() + id);
            made.add(text);
            return text;
        }

        @Override public String getId() { return id; }
    }

    @Test
    public void runsStepsInOrderAndRecyclesOnlyIntermediates() {
        List<Text> made = new ArrayList<>();
        // Steps run a, then b, then "="; the last step returns its input unchanged, so the result
        // is the Text that b produced.
        MultiTransformation<String> multi = new MultiTransformation<>(new Append("a", made),
                new Append("b", made), new Append("=", made));
        Text input = new Text("in");
        Resource<String> result = multi.transform(input, 10, 10);
        assertEquals("inab", result.get());
        // made holds "ina" and then "inab"; the result is the second one itself, not a copy.
        assertSame(made.get(1), result);
        // "ina" was only an intermediate and is recycled; "inab" was passed through by the last
        // step as the result, so it must stay usable.
        assertTrue(made.get(0).recycled);
        assertFalse(made.get(1).recycled);
        // The input belongs to the caller and is not recycled, even though the first step replaced
        // it.
        assertFalse(input.recycled);
        // Ids are joined in step order with no separator.
        assertEquals("ab=", multi.getId());
        // Building a MultiTransformation with no steps throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new MultiTransformation<String>());
    }
}
