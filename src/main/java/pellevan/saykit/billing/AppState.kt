package pellevan.saykit.billing

import android.app.Activity
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.StateFlow

interface AppState {
    /**
     * The game's activity SayKit is attached to, or null before the first attach.
     */
    val currentActivityRef: WeakReference<Activity>?

    /**
     * The game's activity SayKit is attached to while it lives, else null.
     */
    val activity: StateFlow<Activity?>

    /**
     * Whether the game's activity is on the screen (started).
     */
    val visible: StateFlow<Boolean>
}
