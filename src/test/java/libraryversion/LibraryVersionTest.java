/*
 * Builds a Firebase ComponentRuntime with two library-version components, one with a fixed version
 * and one whose version is read from the Context component. It then checks the user agent that
 * VersionStringBuilder makes from them and from a VersionStore.
 */
package libraryversion;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibraryVersionTest {

    @Test
    public void userAgentListsTheRegisteredVersions() {
        // The wrapper is only an identity: the lambda below answers "2" just for this exact
        // instance.
        Context context = new ContextWrapper(null);
        // Runnable::run runs component setup on the calling thread, so the set is ready on the
        // next line.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class),
                LibraryVersionRegistrar.componentWithVersion("fixed", "1.0"),
                LibraryVersionRegistrar.componentWithContext("fromContext",
                        given -> given == context ? "2" : "other"));
        Set<LibraryVersion> versions = runtime.setOf(LibraryVersion.class);
        VersionStore store = new VersionStore(1);
        VersionStringBuilder builder = new VersionStringBuilder(versions, store);
        // Compared as sets because the order of the versions in the agent is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("fixed/1.0", "fromContext/2")),
                new HashSet<>(Arrays.asList(builder.getUserAgent().split(" "))));

        store.entries.add(new LibraryVersionImpl("stored", "3"));
        // The store is read again on every call: an entry added later is appended after baseAgent,
        // separated by a space.
        assertEquals(builder.baseAgent + " stored/3", builder.getUserAgent());
    }
}
