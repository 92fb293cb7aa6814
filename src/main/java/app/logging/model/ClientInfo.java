package app.logging.model;

import com.google.android.datatransport.cct.internal.AndroidClientInfo;
import com.google.auto.value.AutoValue;

/**
 * An object representing the client info associated with log lines.
 */
@AutoValue
public abstract class ClientInfo {

  public abstract ClientType getClientType();

  public abstract AndroidClientInfo getAndroidClientInfo();

  @AutoValue.Builder
  public abstract static class ClientInfoBuilder {

  }

  /**
   * Client type.
   */
  public enum ClientType {
    /**
     * Each constant keeps its own number (0, 23) apart from its ordinal, so reordering constants
     * leaves the numbers unchanged.
     */
    UNKNOWN(0),

    /**
     * Firebase client type.
     */
    ANDROID_FIREBASE(23);

    private final int value;

    ClientType(int value) {
      this.value = value;
    }
  }
}
