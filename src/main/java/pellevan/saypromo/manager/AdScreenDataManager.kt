package pellevan.saypromo.manager

import pellevan.saypromo.ad.AdController
import pellevan.saypromo.model.data.AdData
import pellevan.saypromo.model.data.CreativeData

/**
 * The ad that the ad screen shows: one at a time.
 */
internal interface AdScreenDataManager {
    interface Dependencies

    class Data(
        val adScreenApi: AdController,
        val creativeData: CreativeData,
        val creativeSettings: String,
        val templateSettings: String,
    )

    /**
     * False while the screen holds another ad.
     */
    fun set(adData: AdData, adController: AdController): Boolean

    fun get(): Data?

    fun clear()
}

internal fun AdScreenDataManager(
    @Suppress("UNUSED_PARAMETER") dependencies: AdScreenDataManager.Dependencies,
): AdScreenDataManager = object : AdScreenDataManager {
    private var data: AdScreenDataManager.Data? = null

    @Synchronized
    override fun set(adData: AdData, adController: AdController): Boolean {
        if (data != null) return false
        // The settings are JS values; a missing one reads as an empty object.
        data = AdScreenDataManager.Data(
            adScreenApi = adController,
            creativeData = adData.creativeData,
            creativeSettings = adData.creativeSettings ?: "{}",
            templateSettings = adData.templateSettings ?: "{}",
        )
        return true
    }

    @Synchronized
    override fun get(): AdScreenDataManager.Data? = data

    @Synchronized
    override fun clear() {
        data = null
    }
}
