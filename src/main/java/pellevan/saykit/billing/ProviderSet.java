/*
 * Dependency interface through which a component obtains cache, logging, analytics, platform and
 * timing services via getters.
 */
package pellevan.saykit.billing;

import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

public interface ProviderSet {

    StateProvider getAdCache();

    LoggerProvider getLogger();

    Analytics getAnalytics();
    PlatformBridge getDeviceInfo();
    Settings getTimerFactory();
    CurrentDuration getCurrentDuration();
    TimeDiffer getTimeDiffer();
}
