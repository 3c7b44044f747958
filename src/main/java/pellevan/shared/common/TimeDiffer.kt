package pellevan.shared.common

import kotlin.time.Duration
import pellevan.shared.platform.CurrentDuration

/**
 * How long ago a CurrentDuration value was taken.
 */
class TimeDiffer(private val dependencies: Dependencies) {
    interface Dependencies {
        val currentDuration: CurrentDuration
    }

    @JvmName("getDiff_wmV0flA")
    fun getDiff(since: Duration): Duration = dependencies.currentDuration.value - since
}
