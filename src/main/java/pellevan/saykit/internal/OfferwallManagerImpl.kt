/*
 * Opens the offerwall screen and builds the view model behind it. show stores the placement and
 * the no-ads flag as Intent extras. OfferwallActivity then calls createOfferwallViewModel, which
 * reads those same extras back to build the page address, so both sides must use the same keys.
 */
package pellevan.saykit.internal

import android.content.Intent
import okhttp3.HttpUrl
import pellevan.saykit.SayKitOfferwallRewardReceivedCallback
import pellevan.saykit.billing.OfferwallViewModel
import pellevan.saykit.feature.offerwall.OfferwallActivity

/**
 * The offerwall: the backend's page of offers (GET https://service.example/offerwall, with the
 * placement and whether to leave out ad offers) in OfferwallActivity; the rewards its script sends
 * (Android.postMessage) reach the game's callback.
 */
class OfferwallManagerImpl {
    @Volatile
    var rewardReceivedCallback: SayKitOfferwallRewardReceivedCallback? = null

    suspend fun show(placement: String?) {
        // The one-argument form passes noAds as false, so the page is asked with no_ads=0.
        show(placement, false)
    }

    suspend fun show(placement: String?, noAds: Boolean) {
        AppServices.logger.log("Offerwall", "show", "placement=$placement noAds=$noAds")
        AppServices.startScreen(
            Intent(AppServices.context, OfferwallActivity::class.java).putExtra(PLACEMENT, placement).putExtra(NO_ADS, noAds),
        )
    }

    internal fun createOfferwallViewModel(activity: OfferwallActivity): OfferwallViewModel {
        // getBooleanExtra falls back to false, so an intent without the flag also asks with
        // no_ads=0. For example, placement shop with noAds true gives
        // /offerwall?placement=shop&no_ads=1 followed by the app key and device id.
        val url = HttpUrl.Builder().scheme("https").host("service.example").addPathSegment("offerwall")
            .addQueryParameter("placement", activity.intent.getStringExtra(PLACEMENT))
            .addQueryParameter("no_ads", if (activity.intent.getBooleanExtra(NO_ADS, false)) "1" else "0")
            .addQueryParameter("app_key", AppServices.initializer.config?.appKey)
            .addQueryParameter("device_id", AppServices.deviceId.value)
            .build()
        return OfferwallViewModel(this, AppServices.backendRedirect.redirect(url).toString())
    }

    private companion object {
        /**
         * Both show and createOfferwallViewModel use these keys, so renaming one on only one side
         * loses the value.
         */
        const val PLACEMENT = "pellevan.saykit.offerwall.placement"
        const val NO_ADS = "pellevan.saykit.offerwall.no_ads"
    }
}
