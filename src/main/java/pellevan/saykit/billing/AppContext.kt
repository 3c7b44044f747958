package pellevan.saykit.billing

import android.app.Application
import pellevan.shared.platform.CurrentDuration

/**
 * What the app-wide trackers read: the application, which activity is current, the log and the
 * clock.
 */
interface AppContext {
    val application: Application
    val appState: AppState
    val logger: Logger
    val currentDuration: CurrentDuration
}
