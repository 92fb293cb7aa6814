package app.transform;

/**
 * Format to use by default when decoding images.
 */
public enum DecodeFormat {
    /**
     * Deprecated; callers choosing a format should use one of the PREFER_ constants below instead.
     */
    @Deprecated
    ALWAYS_ARGB_8888,
    /**
     * Prefers a format that supports transparency and has as high a quality
     * as possible.
     */
    PREFER_ARGB_8888,
    /**
     * Prefers a format using 16 bits per pixel that does not support
     * transparency.
     */
    PREFER_RGB_565;

    /**
     * The format used when none is specified.
     */
    public static final DecodeFormat DEFAULT = PREFER_RGB_565;
}
