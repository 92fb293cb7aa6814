/*
 * Publishes a user-agent string from library versions: the set passed in is joined once into a
 * fixed base, and each getUserAgent call adds whatever the shared store holds at that moment.
 */
package libraryversion;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import com.google.firebase.platforminfo.UserAgentPublisher;

public class VersionStringBuilder implements UserAgentPublisher {
    public final String baseAgent;
    public final VersionStore store;

    public VersionStringBuilder(Set<LibraryVersion> versions, VersionStore store) {
        // Computed once, so later changes to the versions set are not reflected.
        this.baseAgent = joinVersions(versions);
        this.store = store;
    }

    /**
     * Writes name/version for each entry with single spaces between and none at the end; entries a
     * with 1 and b with 2 give "a/1 b/2", and an empty set gives an empty string.
     */
    public static String joinVersions(Set<LibraryVersion> versions) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryVersion> it = versions.iterator();
        while (it.hasNext()) {
            LibraryVersion version = it.next();
            builder.append(version.getLibraryName());
            builder.append('/');
            builder.append(version.getVersion());
            if (it.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    // Appends the versions held by the store when it has any
    @Override
    public String getUserAgent() {
        Set userAgents;
        synchronized (this.store.entries) {
            userAgents = Collections.unmodifiableSet(this.store.entries);
        }
        if (userAgents.isEmpty()) {
            return this.baseAgent;
        }
        StringBuilder builder = new StringBuilder(this.baseAgent).append(' ');
        Set registered;
        synchronized (this.store.entries) {
            // Copies the entries while holding the lock so the iteration cannot overlap writers
            // synchronizing on the same set; joining then runs on the copy.
            registered = Collections.unmodifiableSet(new LinkedHashSet<>(this.store.entries));
        }
        return builder.append(joinVersions(registered)).toString();
    }
}
