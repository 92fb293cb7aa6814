package app.logging.model;

/**
 * Base of {@link NetworkConnectionInfo.NetworkConnectionInfoBuilder}, which holds its own fields.
 */
public class NetworkConnectionInfoBaseBuilder {
}
