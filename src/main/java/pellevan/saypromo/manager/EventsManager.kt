/*
 * Sends tracking URLs through EventsEngine. Ordinary tracking always goes out. Debug events go out
 * only while DebugFlag is true, and AdLoader sets that flag from each ad response, so the latest
 * response decides.
 */
package pellevan.saypromo.manager

import okhttp3.HttpUrl
import pellevan.saypromo.common.DebugFlag
import pellevan.saypromo.common.EventsEngine
import pellevan.saypromo.model.data.AdParamsData

/**
 * Sends the tracking URLs of the ads backend, and its debug events while it asks for them.
 */
internal interface EventsManager {
    interface Dependencies {
        val eventsEngine: EventsEngine
        val urlManager: UrlManager
        val debugFlag: DebugFlag
    }

    fun track(url: HttpUrl)

    fun trackDebug(adParams: AdParamsData, event: String, details: String?, durationMs: Long?, size: Long?)

    /**
     * This overload is the same event with a null size.
     */
    fun trackDebug(adParamsData: AdParamsData, tag: String, extra: String?, actual: Long?) =
        trackDebug(adParamsData, tag, extra, actual, null)
}

internal fun EventsManager(dependencies: EventsManager.Dependencies): EventsManager =
    object : EventsManager, EventsManager.Dependencies by dependencies {
        // Tracking URLs are sent whatever the debug flag says.
        override fun track(url: HttpUrl) = eventsEngine.track(url)

        override fun trackDebug(adParams: AdParamsData, event: String, details: String?, durationMs: Long?, size: Long?) {
            // While the flag is false, no debug URL is even built.
            if (debugFlag.value) eventsEngine.track(urlManager.getDebugUrl(adParams, event, details, durationMs, size))
        }
    }
