/*
 * Holds the game's current activity for the rest of SayKit in two forms: a weak reference that
 * does not keep it alive, and a flow. It also holds a flow of whether that activity is started.
 * attach sets both and observes the activity's lifecycle to keep them up to date.
 */
package pellevan.saykit.internal

import android.app.Activity
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableStateFlow
import pellevan.saykit.billing.AppState

/**
 * Knows the game's activity SayKit is attached to, without keeping it alive.
 */
class StatusHolderImpl : AppState {
    @Volatile
    override var currentActivityRef: WeakReference<Activity>? = null
        /**
         * Only attach sets this reference.
         */
        private set

    override val activity = MutableStateFlow<Activity?>(null)

    override val visible = MutableStateFlow(false)

    fun <T> attach(activity: T) where T : Activity, T : LifecycleOwner, T : ActivityResultRegistryOwner {
        currentActivityRef = WeakReference(activity)
        this.activity.value = activity
        // visible is true between ON_START and ON_STOP.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) visible.value = true
            if (event == Lifecycle.Event.ON_STOP) visible.value = false
            // compareAndSet clears the flow only while it still holds this activity, so a late
            // destroy of an older activity leaves a newer attached one in place.
            // currentActivityRef is not cleared here.
            if (event == Lifecycle.Event.ON_DESTROY) this.activity.compareAndSet(activity, null)
        })
    }
}
