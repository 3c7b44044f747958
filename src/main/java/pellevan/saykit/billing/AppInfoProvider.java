/*
 * Contract for supplying the settings provider and the app's AppInfo record.
 */
package pellevan.saykit.billing;

import pellevan.shared.common.AppInfo;

public interface AppInfoProvider {
    ConfigProvider2 getSettings();
    AppInfo getAppInfo();
}
