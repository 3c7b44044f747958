package pellevan.saykit.internal

import kotlin.time.Duration

class LevelTimerImpl {
    interface Dependencies {
        val storage: StorageImpl
        val playingTimer: PlayingTimerImpl
    }

    val dependencies: Dependencies get() = TODO("analytics")

    fun levelDuration(level: Int): Duration = TODO("analytics")

    fun levelStageDuration(number: Int): Duration = TODO("analytics")

    fun levelExtraDuration(tag: String?): Duration = TODO("analytics")
}
