/*
 * Holds a shared set of entries whose ordering depends on the constructor's type argument.
 */
package libraryversion;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class VersionStore {
    public static volatile VersionStore instance;
    public final Set entries;

    public VersionStore(int type) {
        // type 1 keeps insertion order
        if (type != 1) {
            // Any other type gives a HashSet, whose iteration order is unspecified.
            entries = new HashSet<>();
            return;
        }
        entries = new LinkedHashSet<>();
    }
}
