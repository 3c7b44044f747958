/*
 * Interface that hands out the shared app services: logger, network status, storage, platform info
 * and bridge, app info and event store.
 */
package pellevan.saykit.billing;

import pellevan.shared.common.AppInfo;

public interface AppServices4 {
    LoggerProvider getLogger();

    NetworkStatus getNetworkStatus();

    Analytics getStorage();

    PlatformInfo getPlatformInfo();

    PlatformBridge getPlatformUser();

    AppInfo getAppInfo();

    Provider getEventStore();
}
