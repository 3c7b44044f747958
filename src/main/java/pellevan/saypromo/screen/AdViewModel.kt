package pellevan.saypromo.screen

import pellevan.saypromo.SayPromoThrowable
import pellevan.saypromo.manager.AdScreenDataManager

/**
 * What the ad screen reports of its ad, and what it is told to do (AdScreenViewCallback).
 */
interface AdViewModel {
    fun init()

    fun onClick(id: String, params: Map<String, String>)

    fun onCloseClick()

    fun onDestroy()

    fun onError(error: SayPromoThrowable.Web)

    fun onEvent(name: String, category: String, label: String, params: Map<String, String>)

    fun onOpenLink()
}

internal interface AdScreenViewCallback {
    fun setData(resourceId: String, creativeSettings: String, templateSettings: String)

    fun closeScreen()
}

internal fun AdViewModel(data: AdScreenDataManager.Data, callback: AdScreenViewCallback): AdViewModel =
    AdViewModelImpl(callback, data)
