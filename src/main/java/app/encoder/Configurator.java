package app.encoder;

/**
 * Marks a class that sets up an encoder registry.
 */
public interface Configurator {
}
