/*
 * Two abstract getters that a subclass fills with one library's name and version.
 */
package libraryversion;

/**
 * One library's name and version, as gathered into a set of components for the user agent.
 */
public abstract class LibraryVersion {

    public abstract String getLibraryName();

    public abstract String getVersion();
}
