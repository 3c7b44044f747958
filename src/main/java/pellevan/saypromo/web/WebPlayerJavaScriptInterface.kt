/*
 * Bridge object that page JavaScript calls into. It turns raw string arguments into typed values
 * and forwards them to the lambdas it was built with. Each argument goes through
 * nullIfJsUndefined, and each params string is parsed into a map by jsParamsParser. onOpenAdLink
 * also builds LinkData through linkMapper.
 */
package pellevan.saypromo.web

import android.webkit.JavascriptInterface
import pellevan.saypromo.common.JsParamsParser
import pellevan.saypromo.common.LinkMapper
import pellevan.saypromo.model.data.LinkData
import pellevan.saypromo.util.nullIfJsUndefined

internal class WebPlayerJavaScriptInterface(
    private val jsParamsParser: JsParamsParser,
    private val linkMapper: LinkMapper,
    private val onClick: (String?, Map<String, String>?) -> Unit,
    private val onClose: () -> Unit,
    private val onEvent: (String, String?, String?, Map<String, String>?) -> Unit,
    private val onOpenLink: (LinkData) -> Unit,
    private val onCheckAudioSettings: () -> Unit,
) {
    @JavascriptInterface
    fun click(id: String?, params: String?) {
        onClick(
            id.nullIfJsUndefined(),
            jsParamsParser.toMap(params.nullIfJsUndefined()),
        )
    }

    @JavascriptInterface
    fun onCheckAudioSettings() {
        onCheckAudioSettings.invoke()
    }

    @JavascriptInterface
    fun onClose() {
        onClose.invoke()
    }

    @JavascriptInterface
    fun onOpenAdLink(adId: String?, link: String?, params: String?) {
        // paramsMap may be null. In that case both store IDs passed to linkMapper are null.
        val paramsMap = jsParamsParser.toMap(params.nullIfJsUndefined())
        onOpenLink(
            linkMapper.map(
                link = link,
                googlePlay = paramsMap?.get("storeID"),
                adId = adId.nullIfJsUndefined(),
                fireStore = paramsMap?.get("amazonStoreID"),
            ),
        )
    }

    @JavascriptInterface
    fun onTrackEvent(name: String, category: String?, label: String?, params: String?) {
        onEvent(
            name,
            category.nullIfJsUndefined(),
            label.nullIfJsUndefined(),
            jsParamsParser.toMap(params.nullIfJsUndefined()),
        )
    }
}
