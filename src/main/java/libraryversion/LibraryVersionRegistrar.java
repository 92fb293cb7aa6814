package libraryversion;

import android.content.Context;

import k4.a_2;
import k4.b_2;
import k4.n_2;

public class LibraryVersionRegistrar {

    public interface VersionExtractor<T> {
        String extract(T t);
    }

    /**
     * The version is fixed here, and null arguments throw at registration time.
     */
    public static b_2<?> componentWithVersion(String libraryName, String version) {
        LibraryVersionImpl libraryVersion = new LibraryVersionImpl(libraryName, version);
        b_2.b_3 builder = b_2.a(LibraryVersion.class);
        builder.d = 1;
        builder.e = new a_2(libraryVersion);
        return builder.b();
    }

    /**
     * Declares a Context dependency. The version is only computed when the factory runs.
     */
    public static b_2<?> componentWithContext(String libraryName, VersionExtractor<Context> versionExtractor) {
        b_2.b_3 builder = b_2.a(LibraryVersion.class);
        builder.d = 1;
        builder.a(new n_2(Context.class, 1, 0));
        builder.e = new LibraryVersionFactory(libraryName, versionExtractor);
        return builder.b();
    }
}
