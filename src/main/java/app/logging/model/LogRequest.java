/*
 * AutoValue model of one logging request: wall-clock and uptime timestamps in milliseconds, client
 * info, QoS tier, the log source as a number and as a name, and the events being sent. The builder
 * declares no setters.
 */
package app.logging.model;

import com.google.android.datatransport.cct.internal.LogEvent;
import com.google.android.datatransport.cct.internal.QosTier;
import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * Request format of a logging request.
 */
@AutoValue
public abstract class LogRequest  {

  public abstract long getRequestTimeMs();
  public abstract long getRequestUptimeMs();
  public abstract ClientInfo getClientInfo();
  public abstract QosTier getQosTier();
  public abstract Integer getLogSource();
  public abstract String getLogSourceName();
  public abstract List<LogEvent> getLogEvents();

  @AutoValue.Builder
  public abstract static class LogRequestBuilder {

  }
}
