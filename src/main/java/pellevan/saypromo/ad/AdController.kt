/*
 * Declares how one ad moves through its life. SayPromoAd forwards its public load, show and
 * destroy calls to onLoad, onShow and onDestroy; the other on* methods take what the ad screen
 * reports, which reaches the controller through AdScreenDataManager.Data.adScreenApi. The
 * AdController factory hands the starting state and the dependencies to AdControllerImpl. The
 * phases are the AdControllerState subclasses, each holding what its next step needs: Empty has
 * the ids and any bid response, Loading the load callback, Loaded the ad, Displayed the show
 * callback, and Destroyed only the params.
 */
package pellevan.saypromo.ad

import kotlin.time.Duration.Companion.seconds
import pellevan.saypromo.SayPromoAdLoadCallback
import pellevan.saypromo.SayPromoAdLoadResult
import pellevan.saypromo.SayPromoAdShowCallback
import pellevan.saypromo.SayPromoAdShowResult
import pellevan.saypromo.SayPromoThrowable
import pellevan.saypromo.common.AdLoader
import pellevan.saypromo.common.CoroutineContexts
import pellevan.saypromo.manager.AdScreenDataManager
import pellevan.saypromo.manager.CreativePackageManager
import pellevan.saypromo.manager.EventsManager
import pellevan.saypromo.manager.FilesManager
import pellevan.saypromo.model.data.AdData
import pellevan.saypromo.model.data.AdParamsData
import pellevan.saypromo.platform.AdActivityLauncher
import pellevan.shared.common.DateTimeFormatter
import pellevan.shared.platform.CurrentDuration

/**
 * How long a load may take, the ad response and the creative's download included.
 */
internal val TIMEOUT = 30.seconds

/**
 * The life of one ad: its load, its show and what its screen reports.
 */
internal interface AdController {
    interface Dependencies {
        val dateTimeFormatter: DateTimeFormatter
        val currentDuration: CurrentDuration
        val coroutineContexts: CoroutineContexts
        val filesManager: FilesManager
        val adScreenDataManager: AdScreenDataManager
        val eventsManager: EventsManager
        val adLoader: AdLoader
        val creativePackageManager: CreativePackageManager
    }

    /**
     * Answers at once whether a load began, as SayPromoAdLoadResult; the outcome of the load
     * itself reaches adLoadCallback later.
     */
    fun onLoad(adLoadCallback: SayPromoAdLoadCallback): SayPromoAdLoadResult

    /**
     * Answers at once whether the screen opens; what the screen then does reaches adShowCallback.
     */
    fun onShow(adActivityLauncher: AdActivityLauncher, adShowCallback: SayPromoAdShowCallback): SayPromoAdShowResult

    fun onDestroy()

    fun onDestroyed()

    fun onDisplayed()

    fun onHidden()

    fun onOpenLink()

    fun onError(throwable: SayPromoThrowable.Web)

    fun onClick(url: String, params: Map<String, String>?)

    fun onEvent(event: String, extra: String, url: String, params: Map<String, String>?)
}

internal fun AdController(
    initialState: AdControllerState,
    dependencies: AdController.Dependencies,
): AdController = AdControllerImpl(initialState, dependencies)

internal sealed class AdControllerState {
    // adId is not stored under its own name; it is only readable as resourceId.
    class Empty(val placeId: String, adId: String, val bidResponse: String?) : AdControllerState() {
        val resourceId: String = adId
    }

    // adData is nullable here, so a Loading state can exist before any ad has arrived.
    class Loading(
        val adParamsData: AdParamsData,
        val sayPromoAdLoadCallback: SayPromoAdLoadCallback,
        val adData: AdData?,
    ) : AdControllerState()

    class Loaded(val adData: AdData, val adParamsData: AdParamsData) : AdControllerState()

    class Displayed(
        val adData: AdData,
        val adParamsData: AdParamsData,
        val sayPromoAdShowCallback: SayPromoAdShowCallback,
    ) : AdControllerState()

    // Only the params survive destruction; the ad and both callbacks are dropped.
    class Destroyed(val adParamsData: AdParamsData) : AdControllerState()
}
