package pellevan.saykit.internal

import android.content.Intent
import pellevan.saykit.billing.AppContext

/**
 * Starts one of SayKit's screens over the game's activity, or in a task of its own while SayKit
 * knows none.
 */
internal fun AppContext.startScreen(intent: Intent) {
    val activity = appState.currentActivityRef?.get()
    if (activity != null) {
        activity.startActivity(intent)
    } else {
        application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
