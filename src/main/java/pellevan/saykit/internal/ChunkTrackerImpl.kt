package pellevan.saykit.internal

import kotlin.time.Duration
import pellevan.saykit.billing.Analytics

/**
 * Chunks of play between level events, with their params as JSON: chunk_started, then
 * chunk_completed or chunk_failed with the chunk's playing time, name and number. Only a started
 * chunk ends, once.
 */
class ChunkTrackerImpl(val dependencies: Dependencies) {
    interface Dependencies {
        val levelTimer: LevelTimerImpl
        val analytics: Analytics
        val interstitialLostTracker: InterstitialLostTrackerImpl
        val tutorialTracker: Any
        val json: JsonSerializerImpl
    }

    private class Chunk(val name: String?, val number: Int, val startTime: Duration)

    private var current: Chunk? = null

    fun startChunk(name: String?, number: Int, params: String?, tag: String?) {
        synchronized(this) { current = Chunk(name, number, dependencies.levelTimer.elapsed()) }
        dependencies.analytics.trackEvent("chunk_started", param3 = number.toLong(), strParam1 = name, strParam2 = params, type = tag)
    }

    fun completeChunk(params: String?, tag: String?) = end("chunk_completed", params, tag)

    fun failChunk(params: String?, tag: String?) = end("chunk_failed", params, tag)

    private fun end(event: String, params: String?, tag: String?) {
        val chunk = synchronized(this) { current.also { current = null } } ?: return
        val duration = dependencies.levelTimer.elapsed() - chunk.startTime
        dependencies.analytics.trackEvent(event, param1 = duration.inWholeSeconds, param3 = chunk.number.toLong(), strParam1 = chunk.name, strParam2 = params, type = tag)
    }
}
