/*
 * Sums the time the game's own activity, or any OfferwallHost activity, stays started, reading
 * times from currentDuration. Lifecycle callbacks routed here keep a count of started tracked
 * activities under the lock. A span opens when the count reaches 1 and is added to totalDuration
 * when it returns to 0. update adds a running span without closing it, so elapsed is current only
 * as of the last update or stop.
 */
package pellevan.saykit.internal

import android.app.Activity

import kotlin.reflect.KClass
import kotlin.time.Duration
import pellevan.saykit.billing.ActivityLifecycleRelay
import pellevan.saykit.billing.AppContext
import pellevan.saykit.billing.OfferwallHost
import pellevan.saykit.billing.SessionDurationTracker

class PlayingTimerImpl(
    appContext: AppContext
) : SessionDurationTracker,
    AppContext by appContext {
    /**
     * Guards the count and durations shared by update and the lifecycle callbacks.
     */
    private val lock = Object()
    private var activityCount = 0
    /**
     * Taken once from the activity SayKit holds as current; while it is null, only OfferwallHost
     * activities count.
     */
    private var activityClass: KClass<out Activity>? = null
    private var totalDuration = Duration.ZERO
    /**
     * Start of the open span; zero means none is open.
     */
    private var startDuration: Duration = Duration.ZERO

    /**
     * The time the game's activity was in the foreground, up to the last update.
     */
    val elapsed: Duration
        get() = totalDuration

    /**
     * Adds the time since the last start or update while the activity is in the foreground.
     */
    fun update() {
        synchronized(lock) {
            if (activityCount > 0 && startDuration.isPositive()) {
                val now = currentDuration.value
                // From a span opened at 10s, an update at 25s adds 15s and restarts the span at
                // 25s; a stop at 30s then adds 5s more, for 20s in all.
                totalDuration += now - startDuration
                startDuration = now
            }
        }
    }

    fun registerLifecycleCallbacks() {
        val application = this.application
        application.registerActivityLifecycleCallbacks (ActivityLifecycleRelay(this))
    }

    fun onActivityStarted(activity: Activity) {
        var activityClass = activityClass
        if (activityClass == null) {
            activityClass = appState.currentActivityRef?.get()?.javaClass?.kotlin
            this.activityClass = activityClass
        }

        if (activity !is OfferwallHost && activity::class != activityClass) {
            return
        }

        synchronized(this@PlayingTimerImpl.lock) {
            activityCount += 1
            logger.log(
                tag = "AppSessionDuration",
                fn = "onActivityStarted",
                message = "counter: ${this@PlayingTimerImpl.activityCount}"
            )
            if (this@PlayingTimerImpl.activityCount == 1) {
                startDuration = currentDuration.value
            }
        }
    }

    fun onActivityStopped(activity: Activity) {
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
            if (activityCount == 0 && startDuration.isPositive()) {
                totalDuration += currentDuration.value - startDuration
                startDuration = Duration.ZERO
            }
        }
    }
}
