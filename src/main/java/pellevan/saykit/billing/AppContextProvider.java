/*
 * Read-only service registry for app-level code, where each getter returns one dependency, from
 * storage and network lists to process handling, analytics, platform access and coroutine
 * contexts. Go by return types, since several getter names do not match them.
 */
package pellevan.saykit.billing;

import pellevan.shared.common.AppInfo;
import pellevan.shared.platform.CurrentDuration;

public interface AppContextProvider {
    DailyStore getDailyStore();

    NetworkList getNetworkList();

    NetworkNode getNetworkNode();

    ProcessManager getProcessManager();

    ProcessComponent getProcess();

    SettingsProvider2 getBatchSender();

    NodesList getNodesList();

    PermissionChecker getPermissionChecker();

    Analytics getAnalytics();

    ConfigProvider2 getClock();

    PlatformBridge getDeviceInfo();

    Settings getTimerFactory();

    AppInfo getAppInfo();

    CoroutineContexts2 getCoroutineContexts();

    CurrentDuration getCurrentDuration();

    Plugin getProcessTracker();

    ProcessHandler getProcessHandler();
}
