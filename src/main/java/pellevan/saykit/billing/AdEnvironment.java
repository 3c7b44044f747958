/*
 * Gathers the services that ad code reads from its surroundings behind one interface: language,
 * session, clock, settings, app and device details, country, date and time formatting,
 * identifiers, HTTP, config, user data and consent.
 */
package pellevan.saykit.billing;

import pellevan.shared.common.AppInfo;
import pellevan.shared.common.CurrentDateTime;
import pellevan.shared.common.DateTimeFormatter;

public interface AdEnvironment {
  LanguageManager getLanguageManager();

  SessionInfo getSessionInfo();

  Clock getClock();

  Settings getSettings();

  AppInfo getAppInfo();

  CountryCode getCountryCode();

  CurrentDateTime getCurrentDateTime();

  DateTimeFormatter getDateTimeFormatter();

  EdidProvider getEdidProvider();

  AdvertisingId getAdvertisingId();

  HttpClient getHttpClient();

  DeviceInfo getDeviceInfo();

  Config getConfig();

  UserInfo getUserInfo();

  Consent getConsent();
}
