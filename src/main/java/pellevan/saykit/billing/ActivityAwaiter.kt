package pellevan.saykit.billing

import android.app.Activity
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

object ActivityAwaiter {
    /**
     * The game's activity, once SayKit is attached to one that is not finishing.
     */
    suspend fun await(appState: AppState): Activity = appState.activity.filterNotNull().first { !it.isFinishing }

    suspend fun <T : Any> awaitNotNull(flow: StateFlow<T?>): T = flow.filterNotNull().first()
}
