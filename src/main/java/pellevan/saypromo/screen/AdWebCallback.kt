package pellevan.saypromo.screen

import pellevan.saypromo.SayPromoThrowable
import pellevan.saypromo.model.data.LinkData
import pellevan.saypromo.widget.base.WebPlayerView

/**
 * Hands what the page of the ad screen reports to its view model, on the screen's thread (the
 * page's calls arrive on the web view's own).
 */
internal class AdWebCallback(private val activity: AdActivity) : WebPlayerView.Callback {
    private fun onUi(block: (AdViewModel) -> Unit) = activity.runOnUiThread { activity.adViewModel?.let(block) }

    override fun onClick(id: String?, params: Map<String, String>?) = onUi { it.onClick(id.orEmpty(), params.orEmpty()) }

    override fun onClose() = onUi { it.onCloseClick() }

    override fun onError(error: SayPromoThrowable.Web) = onUi { it.onError(error) }

    override fun onEvent(name: String, category: String?, label: String?, params: Map<String, String>?) =
        onUi { it.onEvent(name, category.orEmpty(), label.orEmpty(), params.orEmpty()) }

    override fun onOpenLink(link: LinkData) = onUi {
        activity.open(link.url)
        it.onOpenLink()
    }
}
