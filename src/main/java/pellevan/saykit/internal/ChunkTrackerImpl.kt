package pellevan.saykit.internal

import pellevan.saykit.billing.Analytics

/**
 * Chunks of play between level events, with their params as JSON.
 */
class ChunkTrackerImpl {
    interface Dependencies {
        val levelTimer: LevelTimerImpl
        val analytics: Analytics
        val interstitialLostTracker: InterstitialLostTrackerImpl
        val tutorialTracker: Any
        val json: JsonSerializerImpl
    }

    val dependencies: Dependencies get() = TODO("analytics")

    fun startChunk(name: String?, number: Int, params: String?, tag: String?): Unit = TODO("analytics")

    fun completeChunk(params: String?, tag: String?): Unit = TODO("analytics")

    fun failChunk(params: String?, tag: String?): Unit = TODO("analytics")
}
