/*
 * Narrows the stream Encoder to Glide Resource values wrapping type T.
 */
package app.transform;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceEncoder<T> extends Encoder<Resource<T>> {

}
