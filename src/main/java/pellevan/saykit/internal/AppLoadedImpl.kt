package pellevan.saykit.internal

import kotlin.time.Duration
import pellevan.shared.common.TimeDiffer

class AppLoadedImpl {
    interface TimeSource {
        val timeDiffer: TimeDiffer
    }

    val timeSource: TimeSource get() = TODO("analytics")
    val loadedTime: Duration get() = TODO("analytics")
}
