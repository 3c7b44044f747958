/*
 * Queues tracking URLs and sends them in the background through downloadManager.empty, in the
 * order they were tracked. track only appends to the list, so callers never wait on the network.
 * One coroutine launched in init on the injected scope drains the queue. Both queue methods
 * synchronize on the same object, which keeps appends and removals from different threads
 * consistent. The loop keeps running until its scope is cancelled.
 */
package pellevan.saypromo.common

import java.util.LinkedList

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.HttpUrl

import pellevan.saypromo.manager.DownloadManager
import pellevan.shared.util.ignoreErrorCoroutineContext
import pellevan.shared.util.throwIfCancel

/**
 * After the loop finds the queue empty it sleeps for this long, so a URL tracked while idle can
 * wait up to about one second before it is sent.
 */
private val IDLE_WAIT = 1.toDuration(DurationUnit.SECONDS)

internal interface EventsEngine {
    interface Dependencies {
        val coroutineContexts: CoroutineContexts
        val coroutineScope: CoroutineScope
        val downloadManager: DownloadManager
    }

    fun track(url: HttpUrl)
}

internal fun EventsEngine(
    dependencies: EventsEngine.Dependencies,
): EventsEngine {
    return object : EventsEngine, EventsEngine.Dependencies by dependencies {
        private val httpUrls = LinkedList<HttpUrl>()

        init {
            // Sends queued urls one by one, waiting IDLE_WAIT while the queue is empty
            coroutineScope.launch(coroutineContexts.work + ignoreErrorCoroutineContext) {
                while (true) {
                    getNextHttpUrl()?.let { url ->
                        send(url = url)
                    } ?: delay(IDLE_WAIT)
                }
            }
        }

        @Synchronized
        private fun getNextHttpUrl(): HttpUrl? {
            return httpUrls.removeFirstOrNull()
        }

        /**
         * Errors are caught so the loop moves on to the next URL. The failed URL is not queued
         * again, so it is never retried.
         */
        private suspend fun send(url: HttpUrl) {
            try {
                downloadManager.empty(url = url)
            } catch (t: Throwable) {
                t.throwIfCancel()
            }
        }

        @Synchronized
        override fun track(url: HttpUrl) {
            httpUrls.add(url)
        }
    }
}
