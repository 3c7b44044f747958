/*
 * Runs one ad through a state machine held in adControllerState. The states go Empty, Loading,
 * Loaded, Displayed and then Destroyed, and Destroyed is also reached from a load failure, a
 * timeout, an external destroy or the UI closing. onLoad starts two coroutines on one shared
 * scope: a timeout and a loader that fetches AdData and then prepares the creative. Both report
 * into synchronized transition methods that act only while the state is still Loading, so the
 * first to arrive wins and the others do nothing. onShow registers the ad with adScreenDataManager
 * and launches the activity, and the UI then calls back into the overrides, which act only in
 * Displayed and otherwise send a "request_invalid_state" debug event. Tracking URLs from AdData
 * get client_time and other query values and go out through eventsManager.
 */
package pellevan.saypromo.ad

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.HttpUrl

import pellevan.saypromo.SayPromoAdLoadCallback
import pellevan.saypromo.SayPromoAdLoadError
import pellevan.saypromo.SayPromoAdLoadResult
import pellevan.saypromo.SayPromoAdShowCallback
import pellevan.saypromo.SayPromoAdShowError
import pellevan.saypromo.SayPromoAdShowResult
import pellevan.saypromo.SayPromoThrowable
import pellevan.saypromo.model.data.AdData
import pellevan.saypromo.model.data.AdParamsData
import pellevan.saypromo.platform.AdActivityLauncher
import pellevan.saypromo.util.asFormattedMessage
import pellevan.saypromo.util.replaceQuery
import pellevan.shared.util.DefaultCoroutineScope
import pellevan.shared.util.checkIsActive
import pellevan.shared.util.clear
import pellevan.shared.util.destroy
import pellevan.shared.util.ignoreErrorCoroutineContext
import pellevan.shared.util.nonCancelableCoroutineContext
import pellevan.shared.util.throwIfCancel

internal class AdControllerImpl(
        var adControllerState: AdControllerState,
        dependencies: AdController.Dependencies,
) : AdController, AdController.Dependencies by dependencies {
    /**
     * Shared by the timeout coroutine, the load coroutine and file cleanup. removeFiles calls
     * clear on it before it launches the cleanup, and calls destroy from inside that cleanup.
     */
    private val coroutineScope = DefaultCoroutineScope()

    // Adds every param with a non-blank name and value to the builder
    private fun HttpUrl.Builder.applyParams(
            params: Map<String, String?>?,
            add: HttpUrl.Builder.(String, String) -> Unit = { name, value -> replaceQuery(name, value) },
    ): HttpUrl.Builder {
        // A null map leaves the builder untouched. For example, {"a" to "1", "" to "x", "b" to "
        // "} adds only a=1. The builder is returned so calls can chain.
        if (params != null) {
            params
                    .asSequence()
                    .filter { it.key.isNotBlank() }
                    .filter { it.value != null && it.value?.isNotBlank() == true }
                    .forEach { param: Map.Entry<String, String?> ->
                        add(param.key, param.value!!)
                    }
        }

        return this
    }

    /**
     * Formatted each time it is called, so every tracking URL carries the time it was built rather
     * than the load time.
     */
    private fun getClientTime(): String {
        return dateTimeFormatter.format(currentDuration.value)
    }

    /**
     * Called by the timeout coroutine. The Loading guard turns it into a no-op once the load has
     * succeeded, failed or been destroyed. state.adData is still null if adLoader has not
     * returned, and then trackLoadError sends nothing.
     */
    @Synchronized
    private fun onLoadCancelWithTimeout() {
        val state = adControllerState
        if (state !is AdControllerState.Loading) return

        val adParamsData = state.adParamsData

        // The state is set to Destroyed first, so a load coroutine that finishes later finds it is
        // no longer Loading and its success or error handler returns early.
        adControllerState = AdControllerState.Destroyed(adParamsData)
        trackLoadError(adData = state.adData, message = "Cancel: internal")
        trackDebug(adParamsData = adParamsData, tag = "request_end_cancel", extra = "internal")
        removeFiles(resourceId = adParamsData.resourceId)
        val error = SayPromoAdLoadError.Timeout(debugMessage = "Timeout error ($TIMEOUT)")
        state.sayPromoAdLoadCallback.onError(error)
    }

    @Synchronized
    private fun onLoadError(throwable: Throwable) {
        val state = adControllerState
        if (state !is AdControllerState.Loading) return

        val adParamsData = state.adParamsData

        adControllerState = AdControllerState.Destroyed(adParamsData)

        // Each known SayPromoThrowable kind maps to the load error of the same name. Any other
        // throwable becomes Unknown.
        val adLoadError = when (throwable) {
            is SayPromoThrowable.IoFile -> SayPromoAdLoadError.IoFile(debugMessage = throwable.asFormattedMessage)
            is SayPromoThrowable.IoServer -> SayPromoAdLoadError.IoServer(debugMessage = throwable.asFormattedMessage)
            is SayPromoThrowable.NoFill -> SayPromoAdLoadError.NoFill(debugMessage = throwable.asFormattedMessage)
            is SayPromoThrowable.NoInternet -> SayPromoAdLoadError.NoInternet(debugMessage = throwable.asFormattedMessage)
            is SayPromoThrowable.NoSpace -> SayPromoAdLoadError.NoSpace(debugMessage = throwable.asFormattedMessage)
            is SayPromoThrowable.Parse -> SayPromoAdLoadError.Parse(debugMessage = throwable.asFormattedMessage)
            is SayPromoThrowable.Server -> SayPromoAdLoadError.Server(debugMessage = throwable.asFormattedMessage)
            else -> SayPromoAdLoadError.Unknown(debugMessage = throwable.asFormattedMessage)
        }

        // adData is non-null only if onLoadSuccessData already ran, meaning the failure came
        // during creative preparation. Without it there is no error URL to hit.
        trackLoadError(adData = state.adData, message = adLoadError.message)

        trackDebug(adParamsData = adParamsData, tag = "request_end_error")
        // A second debug event with a tag for each error kind follows the generic
        // "request_end_error", so both events are sent for one failure.
        when (adLoadError) {
            is SayPromoAdLoadError.IoFile -> trackDebug(adParamsData = adParamsData, tag = "request_error_io_file", extra = adLoadError.message)
            is SayPromoAdLoadError.IoServer -> trackDebug(adParamsData = adParamsData, tag = "request_error_io_server", extra = adLoadError.message)
            is SayPromoAdLoadError.NoFill -> trackDebug(adParamsData = adParamsData, tag = "request_error_no_fill", extra = adLoadError.message)
            is SayPromoAdLoadError.NoInternet -> trackDebug(adParamsData = adParamsData, tag = "request_error_no_internet", extra = adLoadError.message)
            is SayPromoAdLoadError.NoSpace -> trackDebug(adParamsData = adParamsData, tag = "request_error_no_space", extra = adLoadError.message)
            is SayPromoAdLoadError.Parse -> trackDebug(adParamsData = adParamsData, tag = "request_error_parse", extra = adLoadError.message)
            is SayPromoAdLoadError.Server -> trackDebug(adParamsData = adParamsData, tag = "request_error_server", extra = adLoadError.message)
            else -> trackDebug(adParamsData = adParamsData, tag = "request_error_unknown", extra = adLoadError.message)
        }

        // Files are cleared before the caller's callback runs, as on every path into Destroyed.
        removeFiles(resourceId = adParamsData.resourceId)
        state.sayPromoAdLoadCallback.onError(adLoadError)
    }

    /**
     * The state stays Loading but now records adData, so a timeout, external cancel or creative
     * failure that follows can report through that ad's error URL.
     */
    @Synchronized
    private fun onLoadSuccessData(adData: AdData) {
        val state = adControllerState
        if (state !is AdControllerState.Loading) return

        adControllerState = AdControllerState.Loading(adParamsData = state.adParamsData, sayPromoAdLoadCallback = state.sayPromoAdLoadCallback, adData = adData)
    }

    /**
     * Reached only after the creative has been downloaded and prepared. Here Loading becomes
     * Loaded, the load URL is tracked and the caller's success callback runs, in that order.
     */
    @Synchronized
    private fun onLoadSuccessFull(adData: AdData) {
        val state = adControllerState
        if (state !is AdControllerState.Loading) return

        val adParamsData = state.adParamsData

        adControllerState = AdControllerState.Loaded(adData = adData, adParamsData = adParamsData)

        trackLoad(adData = adData)
        trackDebug(adParamsData = adParamsData, tag = "request_end_success")
        state.sayPromoAdLoadCallback.onSuccess(requestId = adData.requestId)
    }

    /**
     * The cleanup runs with a non-cancelable, error-ignoring context, so clearCreative still runs
     * after the clear call above and a failing delete is not thrown from this coroutine.
     */
    private fun removeFiles(resourceId: String) {
        coroutineScope.clear()
        coroutineScope.launch(context = coroutineContexts.work + ignoreErrorCoroutineContext + nonCancelableCoroutineContext) {
            filesManager.clearCreative(resourceId = resourceId)
            coroutineScope.destroy()
        }
    }

    /**
     * This method is not synchronized itself. Its only callers are synchronized UI callbacks, so
     * it runs under their lock. Clearing adScreenDataManager releases the entry that onShow set.
     */
    private fun stopUi(adParamsData: AdParamsData) {
        adControllerState = AdControllerState.Destroyed(adParamsData)

        adScreenDataManager.clear()

        removeFiles(resourceId = adParamsData.resourceId)
    }

    /**
     * Does nothing when the ad has no click URL. replaceQuery is given the original URL with the
     * "__ORIGIN__" token and the clicked url, and then client_time and the caller's params are
     * applied.
     */
    private fun trackClick(adData: AdData, url: String, params: Map<String, String>?) {
        val trackClickHttpUrl = adData.trackClickHttpUrl ?: return

        val httpUrl = trackClickHttpUrl.newBuilder()
                .replaceQuery(trackClickHttpUrl, "__ORIGIN__", url)
                .replaceQuery("client_time", getClientTime())
                .applyParams(params = params)
                .build()

        eventsManager.track(httpUrl)
    }

    private fun trackClose(adData: AdData) {
        val trackCloseHttpUrl = adData.trackCloseHttpUrl ?: return

        val httpUrl = trackCloseHttpUrl.newBuilder()
                .replaceQuery("client_time", getClientTime())
                .build()

        eventsManager.track(httpUrl)
    }

    private fun trackDebug(adParamsData: AdParamsData, tag: String, extra: String? = null, actual: Long? = null) {
        eventsManager.trackDebug(adParamsData = adParamsData, tag = tag, extra = extra, actual = actual)
    }

    /**
     * Does nothing when there is no AdData yet or it has no error URL. The message goes into the
     * "extra" query value.
     */
    private fun trackError(adData: AdData?, message: String) {
        if (adData == null) return
        val trackErrorHttpUrl = adData.trackErrorHttpUrl ?: return

        val httpUrl = trackErrorHttpUrl.newBuilder()
                .replaceQuery("client_time", getClientTime())
                .replaceQuery("extra", message)
                .build()

        eventsManager.track(httpUrl)
    }

    /**
     * Like trackClick, but it also fills the "__EVENT__" and "__EXTRA__" tokens from the UI event
     * before client_time and params are applied.
     */
    private fun trackEvent(
            adData: AdData,
            event: String,
            extra: String,
            url: String,
            params: Map<String, String>?
    ) {
        val trackEventHttpUrl = adData.trackEventHttpUrl ?: return

        val httpUrl = trackEventHttpUrl.newBuilder()
                .replaceQuery(trackEventHttpUrl, "__EVENT__", event)
                .replaceQuery(trackEventHttpUrl, "__EXTRA__", extra)
                .replaceQuery(trackEventHttpUrl, "__ORIGIN__", url)
                .replaceQuery("client_time", getClientTime())
                .applyParams(params = params)
                .build()

        eventsManager.track(httpUrl)
    }

    private fun trackImpression(adData: AdData) {
        val trackImpressionHttpUrl = adData.trackImpressionHttpUrl ?: return

        val httpUrl = trackImpressionHttpUrl.newBuilder()
                .replaceQuery("client_time", getClientTime())
                .build()

        eventsManager.track(httpUrl)
    }

    /**
     * The Empty state has no AdParamsData, so one is built here from the current time and the
     * state's ids, the same way onLoad builds it. The extra reads like "onShow: Empty".
     */
    private fun trackInvalidState(adControllerState: AdControllerState, method: String) {
        val adParamsData: AdParamsData
        val state: String
        when (adControllerState) {
            is AdControllerState.Destroyed -> {
                adParamsData = adControllerState.adParamsData
                state = "Destroyed"
            }
            is AdControllerState.Displayed -> {
                adParamsData = adControllerState.adParamsData
                state = "Displayed"
            }
            is AdControllerState.Empty -> {
                // adRevenue is null because nothing has been loaded in the Empty state.
                adParamsData = AdParamsData(
                        timestampSince = currentDuration.value,
                        resourceId = adControllerState.resourceId,
                        placeId = adControllerState.placeId,
                        adRevenue = null
                )

                state = "Empty"
            }
            is AdControllerState.Loaded -> {
                adParamsData = adControllerState.adParamsData
                state = "Loaded"
            }
            is AdControllerState.Loading -> {
                adParamsData = adControllerState.adParamsData
                state = "Loading"
            }
        }

        // The return type is Unit, which lets callers write "return trackInvalidState(...)" from
        // their own Unit methods.
        return trackDebug(adParamsData = adParamsData, tag = "request_invalid_state", extra = "$method: $state")
    }

    private fun trackLoad(adData: AdData) {
        val trackLoadHttpUrl = adData.trackLoadHttpUrl ?: return

        val httpUrl = trackLoadHttpUrl.newBuilder()
                .replaceQuery("client_time", getClientTime())
                .build()

        eventsManager.track(httpUrl)
    }

    /**
     * The message is prefixed, for example "[load] Cancel: external". A null message becomes
     * "[load] null" through the string template.
     */
    private fun trackLoadError(adData: AdData?, message: String?) {
        trackError(adData = adData, message = "[load] $message")
    }

    private fun trackShowError(adData: AdData?, message: String?) {
        trackError(adData = adData, message = "[impression] $message")
    }

    /**
     * Only the click tracking URL is hit here. The publisher's onClick callback is fired from
     * onOpenLink instead.
     */
    @Synchronized
    override fun onClick(url: String, params: Map<String, String>?) {
        val state = adControllerState
        if (state !is AdControllerState.Displayed) return trackInvalidState(adControllerState = state, method = "onClick")

        state.run {
            trackClick(adData = adData, url = url, params = params)
        }
    }

    /**
     * Handles an external destroy request. A Displayed or Empty controller is left as it is and
     * only reported.
     */
    @Synchronized
    override fun onDestroy() {
        when (val state = adControllerState) {
            is AdControllerState.Destroyed -> return
            is AdControllerState.Displayed -> return trackInvalidState(adControllerState = state, method = "onDestroy")
            is AdControllerState.Empty -> return trackInvalidState(adControllerState = state, method = "onDestroy")
            is AdControllerState.Loaded -> {
                val adParamsData = state.adParamsData

                adControllerState = AdControllerState.Destroyed(adParamsData)
                trackDebug(adParamsData = adParamsData, tag = "request_clear")
                removeFiles(resourceId = adParamsData.resourceId)
            }
            is AdControllerState.Loading -> {
                val adParamsData = state.adParamsData

                adControllerState = AdControllerState.Destroyed(adParamsData)
                trackLoadError(adData = state.adData, message = "Cancel: external")
                trackDebug(adParamsData = adParamsData, tag = "request_end_cancel", extra = "external")
                removeFiles(resourceId = adParamsData.resourceId)
            }
        }
    }

    /**
     * Handles the system destroying the activity. It returns silently when already Destroyed, for
     * example after onHidden has run, so no invalid-state event is sent.
     */
    @Synchronized
    override fun onDestroyed() {
        val state = adControllerState
        if (state is AdControllerState.Destroyed) return
        if (state !is AdControllerState.Displayed) return trackInvalidState(adControllerState = state, method = "onDestroyed")

        state.run {
            trackClose(adData = adData)
            trackDebug(adParamsData = adParamsData, tag = "ad_destroyed", extra = "Activity was destroyed by system")

            // The state is Destroyed before onHidden reaches the publisher, so any call back into
            // this controller from that callback is rejected.
            stopUi(adParamsData = adParamsData)
            sayPromoAdShowCallback.onHidden(requestId = adData.requestId)
        }
    }

    /**
     * The impression is tracked here, once the UI reports it is on screen, and not in onShow.
     */
    @Synchronized
    override fun onDisplayed() {
        val state = adControllerState
        if (state !is AdControllerState.Displayed) return trackInvalidState(adControllerState = state, method = "onDisplayed")

        state.run {
            trackImpression(adData = adData)
            trackDebug(adParamsData = adParamsData, tag = "ad_shown")
            sayPromoAdShowCallback.onDisplayed(requestId = adData.requestId)
        }
    }

    @Synchronized
    override fun onError(throwable: SayPromoThrowable.Web) {
        val state = adControllerState
        if (state !is AdControllerState.Displayed) return trackInvalidState(adControllerState = state, method = "onWebError")

        state.run {
            val showError = SayPromoAdShowError.Web(debugMessage = throwable.asFormattedMessage)

            trackShowError(adData = adData, message = showError.message)
            trackDebug(adParamsData = adParamsData, tag = "ad_failed", extra = showError.message)
            // A web error ends the display the same way a close does, but the show callback gets
            // onError instead of onHidden.
            stopUi(adParamsData = adParamsData)
            sayPromoAdShowCallback.onError(error = showError, requestId = adData.requestId)
        }
    }

    @Synchronized
    override fun onEvent(event: String, extra: String, url: String, params: Map<String, String>?) {
        val state = adControllerState
        if (state !is AdControllerState.Displayed) return trackInvalidState(adControllerState = state, method = "onEvent")

        state.run {
            trackEvent(adData = adData, event = event, extra = extra, url = url, params = params)
        }
    }

    @Synchronized
    override fun onHidden() {
        val state = adControllerState
        if (state !is AdControllerState.Displayed) return trackInvalidState(adControllerState = state, method = "onHidden")

        state.run {
            trackClose(adData = adData)
            trackDebug(adParamsData = adParamsData, tag = "ad_closed")

            stopUi(adParamsData = adParamsData)
            sayPromoAdShowCallback.onHidden(requestId = adData.requestId)
        }
    }

    @Synchronized
    override fun onLoad(adLoadCallback: SayPromoAdLoadCallback): SayPromoAdLoadResult {
        when (val state = adControllerState) {
            is AdControllerState.Destroyed -> return trackInvalidState(adControllerState = state, method = "onLoad").let { SayPromoAdLoadResult.Error.AlreadyDestroyed() }
            is AdControllerState.Displayed -> return trackInvalidState(adControllerState = state, method = "onLoad").let { SayPromoAdLoadResult.Error.AlreadyDisplayed() }
            is AdControllerState.Empty -> {
                val adParamsData = AdParamsData(
                        timestampSince = currentDuration.value,
                        resourceId = state.resourceId,
                        placeId = state.placeId,
                        adRevenue = null
                )

                // The state is set before either coroutine starts, so a second onLoad arriving at
                // once sees Loading and gets AlreadyLoading.
                adControllerState = AdControllerState.Loading(adParamsData = adParamsData, sayPromoAdLoadCallback = adLoadCallback, adData = null)
                // After TIMEOUT this tries to cancel. checkIsActive stops it when the scope is no
                // longer active, and onLoadCancelWithTimeout does nothing if the load already left
                // Loading.
                coroutineScope.launch(context = coroutineContexts.work + ignoreErrorCoroutineContext) {
                    delay(TIMEOUT)
                    checkIsActive()
                    onLoadCancelWithTimeout()
                }

                // Runs alongside the timeout. Its results go through the synchronized handlers,
                // which act only while the state is Loading.
                coroutineScope.launch(context = coroutineContexts.work + ignoreErrorCoroutineContext) {
                    trackDebug(adParamsData = adParamsData, tag = "request_start")
                    val adData = try {
                        adLoader
                                .load(adParamsData = adParamsData, bidResponse = state.bidResponse)
                                .also { checkIsActive() }
                                .also { loadedAdData ->
                                    onLoadSuccessData(adData = loadedAdData)

                                    // Creative preparation runs inside the same try, so its
                                    // failures reach onLoadError just like fetch failures.
                                    // onLoadSuccessData runs first, so those errors carry adData.
                                    creativePackageManager.downloadAndPrepare(
                                            adParamsData = adParamsData,
                                            creativeData = loadedAdData.creativeData,
                                            templateData = loadedAdData.templateData,
                                            cleanCache = loadedAdData.cleanCache,
                                    )
                                }
                    } catch (throwable: Throwable) {
                        // Cancellation is checked before reporting, so a load stopped through the
                        // scope is not turned into an error callback.
                        throwIfCancel(throwable = throwable)
                        checkIsActive()
                        return@launch onLoadError(throwable = throwable)
                    }
                    // The active check is repeated after preparation, before the state can become
                    // Loaded.
                    checkIsActive()

                    onLoadSuccessFull(adData = adData)
                }

                // Returns at once. The real outcome reaches adLoadCallback later, as onSuccess or
                // onError.
                return SayPromoAdLoadResult.Ok()
            }
            is AdControllerState.Loaded -> return trackInvalidState(adControllerState = state, method = "onLoad").let { SayPromoAdLoadResult.Error.AlreadyLoaded() }
            is AdControllerState.Loading -> return trackInvalidState(adControllerState = state, method = "onLoad").let { SayPromoAdLoadResult.Error.AlreadyLoading() }
        }
    }

    @Synchronized
    override fun onOpenLink() {
        val state = adControllerState
        if (state !is AdControllerState.Displayed) return trackInvalidState(adControllerState = state, method = "onOpenLink")

        state.run {
            trackDebug(adParamsData = adParamsData, tag = "ad_clicked")
            sayPromoAdShowCallback.onClick(requestId = adData.requestId)
        }
    }

    @Synchronized
    override fun onShow(adActivityLauncher: AdActivityLauncher, adShowCallback: SayPromoAdShowCallback): SayPromoAdShowResult {
        when (val state = adControllerState) {
            is AdControllerState.Destroyed -> return trackInvalidState(adControllerState = state, method = "onShow").let { SayPromoAdShowResult.Error.AlreadyDestroyed() }
            is AdControllerState.Displayed -> return trackInvalidState(adControllerState = state, method = "onShow").let { SayPromoAdShowResult.Error.AlreadyDisplayed() }
            is AdControllerState.Empty -> return trackInvalidState(adControllerState = state, method = "onShow").let { SayPromoAdShowResult.Error.NotLoadedYet() }
            is AdControllerState.Loaded -> {
                val adData = state.adData
                val adParamsData = state.adParamsData

                // If set returns false, the state stays Loaded and the caller gets
                // AlreadyDisplayed, with the invalid-state event reading "onShow: Loaded".
                if (adScreenDataManager.set(adData = adData, adController = this)) {
                    // The state switches to Displayed before the activity is launched, so UI
                    // callbacks, which wait on this lock until onShow returns, find the Displayed
                    // state.
                    adControllerState = AdControllerState.Displayed(
                            adData = adData,
                            adParamsData = adParamsData,
                            sayPromoAdShowCallback = adShowCallback
                    )

                    trackDebug(adParamsData = adParamsData, tag = "ad_start")
                    adActivityLauncher.show()
                    return SayPromoAdShowResult.Ok()
                } else {
                    trackInvalidState(adControllerState = state, method = "onShow")
                    trackDebug(adParamsData = adParamsData, tag = "ad_already_displayed")

                    return SayPromoAdShowResult.Error.AlreadyDisplayed()
                }
            }
            is AdControllerState.Loading -> return trackInvalidState(adControllerState = state, method = "onShow").let { SayPromoAdShowResult.Error.NotLoadedYet() }
        }
    }
}
