/*
 * Forwards screen events to the data's ad screen API and, for init, close and error, also drives
 * the view callback. init reports the display first, then passes the creative's resource id and
 * both settings strings to setData. Close and error each report to the API before closing the
 * screen.
 */
package pellevan.saypromo.screen

import pellevan.saypromo.SayPromoThrowable
import pellevan.saypromo.manager.AdScreenDataManager
import pellevan.saypromo.model.data.CreativeData

internal class AdViewModelImpl(
    private val adScreenViewCallback: AdScreenViewCallback,
    data: AdScreenDataManager.Data,
): AdViewModel {
    private val adScreenApi = data.adScreenApi
    private val creative = data.creativeData
    private val creativeSettings = data.creativeSettings
    private val templateSettings = data.templateSettings

    override fun init() {
        adScreenApi.onDisplayed()
        adScreenViewCallback.setData(creative.resourceId, creativeSettings, templateSettings)
    }

    override fun onClick(id: String, params: Map<String, String>) {
        adScreenApi.onClick(id, params)
    }

    override fun onCloseClick() {
        adScreenApi.onHidden()
        adScreenViewCallback.closeScreen()
    }

    override fun onDestroy() {
        adScreenApi.onDestroyed()
    }

    /**
     * Unlike onCloseClick, an error reports onError rather than onHidden before closing.
     */
    override fun onError(error: SayPromoThrowable.Web) {
        adScreenApi.onError(error)
        adScreenViewCallback.closeScreen()
    }

    override fun onEvent(name: String, category: String, label: String, params: Map<String, String>) {
        adScreenApi.onEvent(name, category, label, params)
    }

    override fun onOpenLink() {
        adScreenApi.onOpenLink()
    }
}
