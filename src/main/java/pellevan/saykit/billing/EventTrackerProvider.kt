package pellevan.saykit.billing

import pellevan.shared.platform.CurrentDuration

/**
 * The analytics service and the clock, for events sent at most once in a while.
 */
interface EventTrackerProvider {
    val analytics: Analytics
    val currentDuration: CurrentDuration
}
