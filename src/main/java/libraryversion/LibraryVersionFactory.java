/*
 * Builds a library name and version pair lazily: when the component container asks for it, create
 * fetches the Context, hands it to the stored extractor and wraps the result in a
 * LibraryVersionImpl.
 */
package libraryversion;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class LibraryVersionFactory implements ComponentFactory<LibraryVersion> {
    public final String libraryName;
    public final LibraryVersionRegistrar.VersionExtractor<Context> versionExtractor;

    public LibraryVersionFactory(String libraryName, LibraryVersionRegistrar.VersionExtractor<Context> versionExtractor) {
        this.libraryName = libraryName;
        this.versionExtractor = versionExtractor;
    }

    @Override
    public final LibraryVersion create(ComponentContainer container) {
        // If the extractor returns null, the LibraryVersionImpl constructor throws
        // NullPointerException here.
        String version = this.versionExtractor.extract(container.get(Context.class));
        return new LibraryVersionImpl(this.libraryName, version);
    }
}
