package app.logging.model;

/**
 * An object representing the data with network connectivity info.
 */
public final class NetworkConnectionInfo extends com.google.android.datatransport.cct.internal.NetworkConnectionInfo {

  public final NetworkConnectionInfo.NetworkType networkType;
  public final MobileSubtype mobileSubtype;

  public NetworkConnectionInfo(
      NetworkConnectionInfo.NetworkType networkType,
      MobileSubtype mobileSubtype) {
    this.networkType = networkType;
    this.mobileSubtype = mobileSubtype;
  }

  /**
   * Connection mobile type.
   *
   * <p>See {@link MobileSubtype} for potential values.
   */
  @Override
  public MobileSubtype getMobileSubtype() {
    return mobileSubtype;
  }

  /**
   * Network connection type.
   *
   * <p>See {@link NetworkType} for potential values.
   */
  @Override
  public NetworkConnectionInfo.NetworkType getNetworkType() {
    return networkType;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any CCT NetworkConnectionInfo and compares through its getters, so only the two
    // field values decide equality.
    if (o instanceof com.google.android.datatransport.cct.internal.NetworkConnectionInfo) {
      com.google.android.datatransport.cct.internal.NetworkConnectionInfo that =
          (com.google.android.datatransport.cct.internal.NetworkConnectionInfo) o;
      // Either field may be null; a null matches only a null on the other side.
      return (this.networkType == null ? that.getNetworkType() == null :
          this.networkType.equals(that.getNetworkType()))
          && (this.mobileSubtype == null ? that.getMobileSubtype() == null :
          this.mobileSubtype.equals(that.getMobileSubtype()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Each field is mixed in after a multiply by 1000003, so field order changes the hash; a null
    // field contributes 0.
    h ^= (networkType == null) ? 0 : networkType.hashCode();
    h *= 1000003;
    h ^= (mobileSubtype == null) ? 0 : mobileSubtype.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "NetworkConnectionInfo{"
        + "networkType=" + networkType + ", "
        + "mobileSubtype=" + mobileSubtype
        + "}";
  }

  /**
   * Holds both fields as plain mutable values, apart from the immutable instance fields.
   */
  public static final class NetworkConnectionInfoBuilder extends NetworkConnectionInfoBaseBuilder {
    public NetworkConnectionInfo.NetworkType networkType;
    public MobileSubtype mobileSubtype;
  }
}
