package pellevan.saykit.billing

import kotlin.time.Duration.Companion.seconds

object LoopDelayConstants {
    /**
     * How often the live requests that came in meanwhile are sent, as one batch.
     */
    val flushInterval = 1.seconds
}
