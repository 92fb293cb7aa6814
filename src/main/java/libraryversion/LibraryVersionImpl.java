/*
 * Immutable pair of a library name and a version with value equality, refusing null for either
 * part.
 */
package libraryversion;

import javax.annotation.Nonnull;

import app.common.StringBuilders;

public final class LibraryVersionImpl extends LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersionImpl(String libraryName, String version) {
        // libraryName is checked first, so when both are null the exception says "Null
        // libraryName".
        if (libraryName != null) {
            this.libraryName = libraryName;
            if (version != null) {
                this.version = version;
                return;
            }
            throw new NullPointerException("Null version");
        }
        throw new NullPointerException("Null libraryName");
    }

    @Override
    @Nonnull
    public String getLibraryName() {
        return this.libraryName;
    }

    @Override
    @Nonnull
    public String getVersion() {
        return this.version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // A null or non-LibraryVersion argument returns false; any other LibraryVersion
        // implementation holding the same two strings counts as equal, since the comparison goes
        // through its getters.
        if (!(o instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion that = (LibraryVersion) o;
        if (this.libraryName.equals(that.getLibraryName()) && this.version.equals(that.getVersion())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes both hashes in a fixed order, name then version, so pairs that are equal get equal
        // hashes as equals requires.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = StringBuilders.create("LibraryVersion{libraryName=");
        builder.append(this.libraryName);
        builder.append(", version=");
        return StringBuilders.concat(builder, this.version, "}");
    }
}
