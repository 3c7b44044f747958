/*
 * Builds the ads backend's URLs from one fixed base. The ad request adds the path segment ad with
 * the place id, resource id and token. A debug event adds the path segment debug with the event
 * name, the same ids and its optional details, duration in milliseconds and size.
 */
package pellevan.saypromo.manager

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import pellevan.saypromo.model.data.AdParamsData
import pellevan.saypromo.util.addQuery

/**
 * The URLs of the ads backend (api.ads-backend.example): the ad request of a place, and the debug
 * events.
 */
internal interface UrlManager {
    interface Dependencies

    fun getAdUrl(adParamsData: AdParamsData, token: String): HttpUrl

    fun getDebugUrl(adParams: AdParamsData, event: String, details: String?, durationMs: Long?, size: Long?): HttpUrl
}

internal fun UrlManager(@Suppress("UNUSED_PARAMETER") dependencies: UrlManager.Dependencies): UrlManager =
    object : UrlManager {
        // The base is parsed once, when the object is created. Every URL starts from a new builder
        // of it, so one URL never carries parameters into the next.
        private val api = "https://api.ads-backend.example".toHttpUrl()

        override fun getAdUrl(adParamsData: AdParamsData, token: String): HttpUrl = api.newBuilder()
            .addPathSegment("ad")
            .addQuery("place_id", adParamsData.placeId)
            .addQuery("resource_id", adParamsData.resourceId)
            .addQuery("token", token)
            .build()

        // details, durationMs and size go to addQuery as they are, null included.
        override fun getDebugUrl(adParams: AdParamsData, event: String, details: String?, durationMs: Long?, size: Long?): HttpUrl =
            api.newBuilder()
                .addPathSegment("debug")
                .addQuery("event", event)
                .addQuery("place_id", adParams.placeId)
                .addQuery("resource_id", adParams.resourceId)
                .addQuery("details", details)
                .addQuery("duration_ms", durationMs)
                .addQuery("size", size)
                .build()
    }
