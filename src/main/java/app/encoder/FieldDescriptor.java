/*
 * Describes a schema field as a name plus a map of annotations keyed by annotation type, with
 * value equality over both parts. The Builder collects annotations through addProperty, and build
 * snapshots them into an unmodifiable copy; of gives a name-only descriptor with an empty map.
 */
package app.encoder;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.common.StringBuilders;

/**
 * The identifier for a field in a schema.
 */
public final class FieldDescriptor {

    /**
     * The name of the field.
     */
    public final String            name;
    /**
     * Keyed by annotation type; the public constructor stores the given map as is, without copying
     * it.
     */
    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(
                    String name,
                    Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * Creates a field with nothing set but the name.
     */
    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object> emptyMap());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor that = (FieldDescriptor) obj;
        // Equal names and equal map contents make two descriptors equal, whatever map
        // implementation holds them.
        return (name.equals(that.name)) &&
                (properties.equals(that.properties));
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + properties.hashCode();
    }

    @Override
    public String toString() {
        // Prints only the map's values, which are the annotations themselves, not their type keys.
        return StringBuilders.create("FieldDescriptor{name=")
                .append(name)
                .append(", properties=")
                .append(properties.values())
                .append("}").toString();
    }

    public static final class Builder {
        public final String        name;
        public  Map<Class<?>, Object> properties = null;

        public Builder(String name) {
            this.name = name;
        }

        public FieldDescriptor build() {
            // Copying the map means later addProperty calls on this builder do not change
            // descriptors already built.
            return new FieldDescriptor(name, properties == null ?
                    Collections.<Class<?>, Object> emptyMap() : Collections.unmodifiableMap(
                    new HashMap<Class<?>, Object>(properties)));
        }

        public <T extends Annotation> Builder addProperty(T annotation) {
            if (properties == null) {
                properties = new HashMap<Class<?>, Object>();
            }
            // A second annotation of the same type replaces the first.
            properties.put(annotation.annotationType(), annotation);
            return this;
        }
    }
}
