package pellevan.saypromo

import android.app.Activity
import pellevan.saypromo.ad.AdController
import pellevan.saypromo.platform.AdActivityLauncher

/**
 * One ad of a place: it loads once, shows once, and is destroyed after.
 */
class SayPromoAd internal constructor(private val adController: AdController) {
    fun load(callback: SayPromoAdLoadCallback): SayPromoAdLoadResult = adController.onLoad(callback)

    /**
     * Opens the ad's screen over activity.
     */
    fun show(activity: Activity, callback: SayPromoAdShowCallback): SayPromoAdShowResult =
        adController.onShow(AdActivityLauncher(activity), callback)

    /**
     * Cancels a load or drops a loaded ad; an ad on screen ends with its screen.
     */
    fun destroy() = adController.onDestroy()
}

interface SayPromoAdLoadCallback {
    fun onSuccess(requestId: String?)

    fun onError(error: SayPromoAdLoadError)
}

interface SayPromoAdShowCallback {
    fun onDisplayed(requestId: String?)

    fun onClick(requestId: String?)

    fun onHidden(requestId: String?)

    fun onError(error: SayPromoAdShowError, requestId: String?)
}

interface SayPromoTokenCallback {
    fun onSuccess(token: String)

    fun onError(message: String)
}

/**
 * The answer of SayPromoAd.load: the load started, or why not.
 */
sealed class SayPromoAdLoadResult {
    class Ok : SayPromoAdLoadResult()

    sealed class Error : SayPromoAdLoadResult() {
        class AlreadyDestroyed : Error()
        class AlreadyDisplayed : Error()
        class AlreadyLoaded : Error()
        class AlreadyLoading : Error()
    }
}

/**
 * The answer of SayPromoAd.show: the screen opens, or why not.
 */
sealed class SayPromoAdShowResult {
    class Ok : SayPromoAdShowResult()

    sealed class Error : SayPromoAdShowResult() {
        class AlreadyDestroyed : Error()
        class AlreadyDisplayed : Error()
        class NotLoadedYet : Error()
    }
}
