package pellevan.shared.platform

import android.os.SystemClock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Time since the device booted, sleep included. It never goes back, so differences of two values
 * measure how long something took.
 */
class CurrentDuration {
    val value: Duration
        @JvmName("getValue_UwyO8pc")
        get() = SystemClock.elapsedRealtime().milliseconds
}
