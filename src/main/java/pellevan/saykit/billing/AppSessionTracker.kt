package pellevan.saykit.billing

import android.app.Activity

import kotlin.reflect.KClass
import kotlin.time.Duration

internal class AppSessionTracker(
    activity: ActivityComponent
) : SessionDurationTracker,
    AppContext by activity {
    private val lock = Object()
    private var activityCount = 0
    private var activityClass: KClass<out Activity>? = null
    private var totalDuration = Duration.ZERO
    private var startDuration: Duration = Duration.ZERO

    fun registerLifecycleCallbacks() {
        val application = this.application
        application.registerActivityLifecycleCallbacks (ActivityLifecycleRelay(this))
    }

    fun onActivityStarted(activity: Activity) {
        // The tracked class is taken from appState's current activity on the first start, then
        // kept for all later checks.
        var activityClass = activityClass
        if (activityClass == null) {
            activityClass = appState.currentActivityRef?.get()?.javaClass?.kotlin
            this.activityClass = activityClass
        }

        // Only that class and offerwall hosts count toward the session; other activities are
        // ignored.
        if (activity !is OfferwallHost && activity::class != activityClass) {
            return
        }

        synchronized(this@AppSessionTracker.lock) {
            activityCount += 1
            logger.log(
                tag = "AppSessionDuration",
                fn = "onActivityStarted",
                message = "counter: ${this@AppSessionTracker.activityCount}"
            )
            // The counter merges overlapping activities into one session: timing starts at the
            // first start and stops when the last one stops.
            if (this@AppSessionTracker.activityCount == 1) {
                startDuration = currentDuration.value
            }
        }
    }

    fun onActivityStopped(activity: Activity) {
        // This must match the start filter, or the counter drifts out of balance.
        if (activity !is OfferwallHost && activity::class != activityClass) {
            return
        }

        synchronized(lock) {
            activityCount -= 1
            logger.log(
                tag = "AppSessionDuration",
                fn = "onActivityStopped",
                message = "counter: $activityCount"
            )
            // Example: start at 10s and stop at 25s adds 15s. Resetting to zero keeps a later stop
            // without a new start from adding anything.
            if (activityCount == 0 && startDuration.isPositive()) {
                totalDuration += currentDuration.value - startDuration
                startDuration = Duration.ZERO
            }
        }
    }
}
