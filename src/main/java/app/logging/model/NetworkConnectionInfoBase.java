package app.logging.model;

/**
 * Base of {@link NetworkConnectionInfo}: the CCT transport's network info, with its NetworkType and
 * MobileSubtype values.
 */
public abstract class NetworkConnectionInfoBase
        extends com.google.android.datatransport.cct.internal.NetworkConnectionInfo {
}
