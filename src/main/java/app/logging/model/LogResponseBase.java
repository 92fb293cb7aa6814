package app.logging.model;

/**
 * Base of {@link LogResponse}: the CCT transport's log response.
 */
public abstract class LogResponseBase extends com.google.android.datatransport.cct.internal.LogResponse {
}
