package app.transform;

import java.io.OutputStream;

/**
 * Writes values of type T to a stream and reports failure through the boolean result, not a
 * checked exception.
 */
public interface Encoder<T> {

    /**
     * Encodes the given data to the given output stream.
     *
     * @param data The data to encode.
     * @param os   The stream to write the data to.
     * @return <code>true</code> if encoding was successful.
     */
    boolean encode(T data, OutputStream os);

    public String getId();

}
