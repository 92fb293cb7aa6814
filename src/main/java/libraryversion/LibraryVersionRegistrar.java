/*
 * Offers two ways to add a LibraryVersion into the container's set of versions: a ready instance,
 * or one built later from the Context.
 */
package libraryversion;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionRegistrar {

    public interface VersionExtractor<T> {
        String extract(T t);
    }

    public static Component<?> componentWithVersion(String libraryName, String version) {
        // Builds the LibraryVersionImpl right away, so a null name or version fails here rather
        // than at lookup.
        return Component.intoSet(new LibraryVersionImpl(libraryName, version), LibraryVersion.class);
    }

    public static Component<?> componentWithContext(String libraryName, VersionExtractor<Context> versionExtractor) {
        Component.Builder<LibraryVersion> builder = Component.intoSetBuilder(LibraryVersion.class);
        // Declaring Context as required is what lets the factory's create fetch it from the
        // container.
        builder.add(Dependency.required(Context.class));
        builder.factory(new LibraryVersionFactory(libraryName, versionExtractor));
        return builder.build();
    }
}
