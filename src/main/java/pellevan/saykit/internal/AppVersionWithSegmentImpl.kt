package pellevan.saykit.internal

import pellevan.saykit.billing.RemoteConfigManager
import pellevan.shared.common.AppInfo

/**
 * The app version followed by the user's segment from the remote config, for example "1.2.24.3".
 */
class AppVersionWithSegmentImpl(private val appInfo: AppInfo) {
    fun fullName(): String = "${appInfo.version.name}.${RemoteConfigManager.config.runtime.segment}"
}
