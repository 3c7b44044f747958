/*
 * Gathers the services live requests run with: analytics and crash reporting, app details,
 * coroutine contexts, and sources for the current date, the current duration and time differences.
 */
package pellevan.saykit.billing

import pellevan.saykit.internal.CoroutineContextsImpl
import pellevan.saykit.platform.CrashlyticsImpl
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

/**
 * What LiveRequestsManager runs with (AppServices).
 */
interface LiveRequestsDependencies {
    val analytics: Analytics
    val appInfo: AppInfo
    val coroutineContexts: CoroutineContextsImpl
    val crashlytics: CrashlyticsImpl
    val currentDateTime: CurrentDateTime
    val currentDuration: CurrentDuration
    val timeDiffer: TimeDiffer
}
