/*
 * Groups the log, analytics, remote config, clock and Google consent host as read-only properties
 * of one dependency interface.
 */
package pellevan.saykit.billing

import pellevan.shared.platform.CurrentDuration

/**
 * What GoogleConsentController works with.
 */
interface ConsentServices {
    val logger: Logger
    val analytics: Analytics
    val remoteConfigService: RemoteConfigManager
    val currentDuration: CurrentDuration
    val googleConsentHost: GoogleConsentHost
}
