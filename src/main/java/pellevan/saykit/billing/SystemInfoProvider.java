package pellevan.saykit.billing;

import pellevan.shared.platform.SystemInfo;

/**
 * Declares one accessor that returns the platform SystemInfo.
 */
public interface SystemInfoProvider {
    SystemInfo getSystemInfo();
}
