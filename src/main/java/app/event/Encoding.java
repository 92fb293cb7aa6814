/*
 * Wraps a non-null encoding name, giving value equality and hashing by that name alone.
 */
package app.event;

import app.common.StringBuilders;

/**
 * Immutable name of an encoding.
 */
public final class Encoding {

    /**
     * The encoding's name.
     */
    public final String name;

    public Encoding(
             String name) {
        // Rejecting null here lets equals and hashCode call methods on name without checks.
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Encoding)) {
            return false;
        }
        Encoding that = (Encoding) obj;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // The fixed seed 1000003 is XORed with the name's hash, so equal names always hash
        // equally.
        int h = 1000003;
        h ^= name.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return StringBuilders.concat(StringBuilders.create("Encoding{name=\""),
                name,
                "\"}");
    }
}
