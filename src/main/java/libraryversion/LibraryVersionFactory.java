package libraryversion;

import android.content.Context;

import k4.c_2;
import k4.f_2;
import k4.y;

public final class LibraryVersionFactory implements f_2 {
    public final String libraryName;
    public final LibraryVersionRegistrar.VersionExtractor<Context> versionExtractor;

    public LibraryVersionFactory(String libraryName, LibraryVersionRegistrar.VersionExtractor<Context> versionExtractor) {
        this.libraryName = libraryName;
        this.versionExtractor = versionExtractor;
    }

    @Override
    public final Object i(c_2 container) {
        // Pulls the Context from the container on each call. A null from the extractor makes
        // LibraryVersionImpl throw.
        String version = this.versionExtractor.extract((Context) ((y) container).a(Context.class));
        return new LibraryVersionImpl(this.libraryName, version);
    }
}
