package app.launch.hooks

import android.app.Activity
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.PlayingTimerImpl

/**
 * Runs first when the game's activity is created, before the activity's own onCreate: starts
 * SayKit's tracking of the activity lifecycle (the playing time), once per process.
 */
object ActivityLifecycleInitializer {
    private var initialized = false

    @JvmStatic
    fun onCreate(activity: Activity) {
        if (initialized) return
        initialized = true
        AppServices.init(activity.application)
        (AppServices.playingTimer as PlayingTimerImpl).registerLifecycleCallbacks()
    }
}
