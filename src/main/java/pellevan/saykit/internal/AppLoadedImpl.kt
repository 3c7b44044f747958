package pellevan.saykit.internal

import android.os.Process
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import pellevan.shared.common.TimeDiffer

class AppLoadedImpl(val timeSource: TimeSource) {
    interface TimeSource {
        val timeDiffer: TimeDiffer
    }

    /**
     * When the app's process started, on the clock of CurrentDuration (time since boot).
     */
    val loadedTime: Duration = Process.getStartElapsedRealtime().milliseconds
}
