/*
 * Turns each allowed event into JSON stamped with session, game context and time, queues it, and
 * schedules one delayed flush. A flush runs under a mutex, posts the front of the queue, and
 * removes those events only after the post succeeds.
 */
package pellevan.saykit.internal

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import pellevan.saykit.SayKitInitState
import pellevan.saykit.billing.Analytics
import pellevan.saykit.billing.EventBatchSender
import pellevan.saykit.billing.EventSender
import pellevan.saykit.billing.EventType
import pellevan.saykit.billing.FilteredEventsTracker
import pellevan.saykit.billing.LogLevel
import pellevan.saykit.billing.RemoteConfigManager

/**
 * Queues the events the filter lets pass and sends them in batches to the events intake of the
 * backend, once init is Done. A batch that fails stays queued for the next flush.
 */
class EventsTracker : Analytics, EventSender {
    /**
     * Guarded by its own monitor; events are removed only inside send, under the sending mutex.
     */
    private val queue = ArrayList<JsonObject>()
    /**
     * True while a delayed flush is pending, so a burst of events launches one flush, not one per
     * event.
     */
    private var flushScheduled = false
    private val sending = Mutex()
    private val filter by lazy { FilteredEventsTracker(AppServices) }

    override fun track(name: String, param1: Int, param2: Int, param3: Int, strParam1: String?, strParam2: String?, type: String?) {
        trackEvent(name, param1.toLong(), param2.toLong(), param3.toLong(), strParam1, strParam2, type)
    }

    override fun isEnabled(name: String?, level: LogLevel): Boolean = filter.isEventAllowed(name, level)

    override fun trackEvent(name: String?, param1: Long, param2: Long, param3: Long, strParam1: String?, strParam2: String?, type: String?) {
        // SayKit's events are all of the Verbose level.
        if (!filter.isEventAllowed(name, LogLevel.Verbose)) return
        val event = JsonObject().apply {
            addProperty("name", name)
            addProperty("param1", param1)
            addProperty("param2", param2)
            addProperty("param3", param3)
            addProperty("str1", strParam1)
            addProperty("str2", strParam2)
            addProperty("type", type)
            addProperty("session_id", (AppServices.sessionHolder as SessionHolderImpl).sessionId())
            addProperty("game_context", (AppServices.gameContextProvider as GameContextProviderImpl).current)
            addProperty("ts", System.currentTimeMillis() / 1000)
        }
        val schedule = synchronized(queue) {
            queue.add(event)
            (!flushScheduled).also { flushScheduled = true }
        }
        if (schedule) {
            AppServices.coroutineScopeLogic.launch {
                // The delay is read from the config when the flush is scheduled; a value of 2
                // waits two seconds.
                delay(RemoteConfigManager.config.runtime.analytics_batch_delay.toDouble().seconds)
                flush()
            }
        }
    }

    /**
     * Sends what is queued, at most analytics_batch_size events per request.
     */
    suspend fun flush() = send(EventType.Start)

    /**
     * Sends one batch; after each batch sent, the next goes at once, until the queue is empty or a
     * batch fails.
     */
    override suspend fun send(type: EventType) {
        // A batch size of zero or less becomes one, since take(0) would give an empty batch and
        // the queue would never be sent.
        val size = RemoteConfigManager.config.runtime.analytics_batch_size.coerceAtLeast(1)
        val sent = sending.withLock {
            // Cleared before sending, so events tracked from here on schedule a new flush.
            synchronized(queue) { flushScheduled = false }
            // Before init is Done this returns from send and leaves the queue as it is until the
            // next event schedules another flush.
            if ((AppServices.initializer as InitializerImpl).state != SayKitInitState.Done) return
            val batch = synchronized(queue) { queue.take(size) }
            if (batch.isEmpty() || !send(batch)) return
            // Events added during the post went to the end, so removing batch.size from the front
            // drops only the ones sent.
            synchronized(queue) { repeat(batch.size) { queue.removeAt(0) } }
            batch.size
        }
        AppServices.logger.log("EventsTracker", "send", "$type: $sent events")
        // A batch is full only when it reached the limit: with size 50, a queue of 120 sends 50
        // (true) and a queue of 20 sends 20 (false).
        EventBatchSender(this).send(isFullBatch = sent == size)
    }

    private suspend fun send(batch: List<JsonObject>): Boolean {
        val body = JsonObject().apply {
            addProperty("app_key", (AppServices.initializer as InitializerImpl).config?.appKey)
            addProperty("device_id", AppServices.deviceId.value)
            addProperty("version", AppServices.appInfo.version.name)
            addProperty("saykit", AppServices.sdkInfo.sdkVersionCode)
            AppServices.experimentDeviceId.value?.let { addProperty("edid", it) }
            add("events", JsonArray().apply { batch.forEach { add(it) } })
        }
        // Any non-null answer counts as delivered; null keeps the batch queued.
        return AppServices.postToService("events", body.toString(), "[EventsTracker][send]") != null
    }
}
