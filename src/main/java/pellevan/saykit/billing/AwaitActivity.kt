package pellevan.saykit.billing

import android.app.Activity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * The game's activity, once there is one.
 */
suspend fun awaitActivity(activity: Flow<Activity?>): Activity = activity.filterNotNull().first()
