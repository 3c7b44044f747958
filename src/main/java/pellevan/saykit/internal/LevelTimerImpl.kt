package pellevan.saykit.internal

import kotlin.time.Duration

/**
 * How long the current level, stage or extra has been played, from the start marks in storage.
 */
class LevelTimerImpl(val dependencies: Dependencies) {
    interface Dependencies {
        val storage: StorageImpl
        val playingTimer: PlayingTimerImpl
    }

    /**
     * Playing time since the start of level; zero when the last level started is another one.
     */
    fun levelDuration(level: Int): Duration =
        if (dependencies.storage.level == level) elapsed() - dependencies.storage.levelStartTime else Duration.ZERO

    fun levelStageDuration(number: Int): Duration =
        if (dependencies.storage.levelStageNumber == number) elapsed() - dependencies.storage.levelStageStartTime else Duration.ZERO

    fun levelExtraDuration(tag: String?): Duration =
        if (dependencies.storage.levelExtraTag == tag) elapsed() - dependencies.storage.levelExtraStartTime else Duration.ZERO

    /**
     * The playing time now, updated and read under the timer's lock, as the starts take it.
     */
    fun elapsed(): Duration {
        val playingTimer = dependencies.playingTimer
        return synchronized(playingTimer) {
            playingTimer.update()
            playingTimer.elapsed
        }
    }
}
