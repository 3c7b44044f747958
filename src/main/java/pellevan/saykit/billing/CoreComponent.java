/*
 * Lists core platform services: network and tracking state, app version with segment, feature
 * flags, clock, settings, app info, current date-time and duration, identifiers, HTTP client,
 * device info and config.
 */
package pellevan.saykit.billing;

import pellevan.shared.common.AppInfo;
import pellevan.shared.common.CurrentDateTime;
import pellevan.shared.platform.CurrentDuration;

public interface CoreComponent {
  NetworkState getNetworkState();

  AppVersionWithSegment getAppVersionWithSegment();

  FeatureFlags getFeatureFlags();

  TrackingState getTrackingState();

  Clock getClock();

  Settings getSettings();

  AppInfo getAppInfo();

  CurrentDateTime getCurrentDateTime();

  CurrentDuration getCurrentDuration();

  EdidProvider getEdidProvider();

  AdvertisingId getAdvertisingId();

  HttpClient getHttpClient();

  DeviceInfo getDeviceInfo();

  Config getConfig();
}
