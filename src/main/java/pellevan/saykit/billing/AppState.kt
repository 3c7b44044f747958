package pellevan.saykit.billing

import android.app.Activity
import java.lang.ref.WeakReference

interface AppState {
    /**
     * The game's activity SayKit is attached to, or null before the first attach.
     */
    val currentActivityRef: WeakReference<Activity>?
}
