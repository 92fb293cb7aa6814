package app.logging.model;

/**
 * Response format of a logging request.
 */
public final class LogResponse extends com.google.android.datatransport.cct.internal.LogResponse {

  public final long nextRequestWaitMillis;

  public LogResponse(long nextRequestWaitMillis) {
    this.nextRequestWaitMillis = nextRequestWaitMillis;
  }

  /**
   * When to upload the next batch.
   */
  @Override
  public long getNextRequestWaitMillis() {
    return nextRequestWaitMillis;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any CCT LogResponse and compares through its getter, so equality depends only on the
    // wait time, not on the concrete class.
    if (o instanceof com.google.android.datatransport.cct.internal.LogResponse) {
      com.google.android.datatransport.cct.internal.LogResponse that =
          (com.google.android.datatransport.cct.internal.LogResponse) o;
      return (this.nextRequestWaitMillis == that.getNextRequestWaitMillis());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Folds the high 32 bits into the low ones, so waits that differ only above bit 31 still hash
    // differently.
    h ^= (this.nextRequestWaitMillis >>> 32) ^ this.nextRequestWaitMillis;
    return h;
  }

  @Override
  public String toString() {
    return "LogResponse{"
        + "nextRequestWaitMillis=" + nextRequestWaitMillis
        + "}";
  }
}
