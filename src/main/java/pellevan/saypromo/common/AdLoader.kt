/*
 * Turns a place into AdData. It takes the JSON from the bid response when there is one, and
 * otherwise downloads it from the ad URL built with the device token. It then parses the JSON,
 * stores the response's debug setting, rejects an unfilled answer and maps the rest.
 */
package pellevan.saypromo.common

import pellevan.saypromo.SayPromoThrowable
import pellevan.saypromo.manager.DownloadManager
import pellevan.saypromo.manager.JsonManager
import pellevan.saypromo.manager.UrlManager
import pellevan.saypromo.model.data.AdData
import pellevan.saypromo.model.data.AdParamsData

/**
 * Gets the ad of a place: the ad response of a bid, or else the ads backend's answer to a request
 * with the device's token.
 */
internal interface AdLoader {
    interface Dependencies {
        val adResponseMapper: AdResponseMapper
        val debugFlag: DebugFlag
        val downloadManager: DownloadManager
        val jsonManager: JsonManager
        val tokenLoader: TokenLoader
        val urlManager: UrlManager
    }

    suspend fun load(adParamsData: AdParamsData, bidResponse: String?): AdData
}

internal fun AdLoader(dependencies: AdLoader.Dependencies): AdLoader =
    object : AdLoader, AdLoader.Dependencies by dependencies {
        override suspend fun load(adParamsData: AdParamsData, bidResponse: String?): AdData {
            val json = bidResponse
                ?: downloadManager.bytes(urlManager.getAdUrl(adParamsData, tokenLoader.load())).decodeToString()
            val dto = jsonManager.toAdResponse(json)
            // This is set before the fill check, so an unfilled response also switches
            // EventsManager's debug events on or off.
            debugFlag.value = dto.isDebug
            // An unfilled response ends the load with NoFill naming the place id; nothing is
            // mapped.
            if (!dto.filled) throw SayPromoThrowable.NoFill("No fill: ${adParamsData.placeId}")
            // The request's resourceId becomes the ad's adRequestUid.
            return adResponseMapper.map(dto, adRequestUid = adParamsData.resourceId)
        }
    }
