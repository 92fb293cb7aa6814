package app.json.encoder;

import app.encoder.Configurator;

/**
 * Only keeps the registry it is given and adds no encoders of its own.
 */
public class EncoderRegistryConfigurator implements Configurator {

  public final EncoderRegistry registry;

  /**
   * Initialize a new {@link EncoderRegistryConfigurator}.
   *
   * @param registry The {@link EncoderRegistry} to use.
   */
  public EncoderRegistryConfigurator(EncoderRegistry registry) {
    this.registry = registry;
  }

}
