package pellevan.saykit.internal

/**
 * Whether an interstitial was shown, or skipped, since the last level, stage or extra start; each
 * start resets it.
 */
class InterstitialLostTrackerImpl(val dependencies: Dependencies) {
    interface Dependencies {
        val logger: LoggerImpl
    }

    @Volatile
    var wasShown = false

    @Volatile
    var wasSkipped = false

    fun reset() {
        wasShown = false
        wasSkipped = false
    }
}
