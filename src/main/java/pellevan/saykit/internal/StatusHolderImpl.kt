package pellevan.saykit.internal

import android.app.Activity
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference
import pellevan.saykit.billing.AppState

/**
 * Knows the game's activity SayKit is attached to, without keeping it alive.
 */
class StatusHolderImpl : AppState {
    @Volatile
    override var currentActivityRef: WeakReference<Activity>? = null
        private set

    fun <T> attach(activity: T) where T : Activity, T : LifecycleOwner, T : ActivityResultRegistryOwner {
        currentActivityRef = WeakReference(activity)
    }
}
