package pellevan.saykit.billing

import kotlin.time.Duration

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import pellevan.saykit.ads.AdBannerHost
import pellevan.saykit.internal.FlagHelper

/**
 * Follows whether the banner slot has an ad (a fill): the loaders report their loads, the shown
 * banner its errors, and an impression ends a time without fill (getElapsedSeconds, reset).
 */
class AdBannerNoFillTracker(
    activity: ActivityComponent,
) : NoFillTracker,
    TrackerDependencies by activity {

    private val loadingFlow = MutableStateFlow(false)
    private val fillFlow = MutableStateFlow(false)
    private var timerJob: Job? = null
    private var timerDuration: Duration? = null
    private var noFillSince: Duration? = null

    init {
        val state = combine(loadingFlow, fillFlow) { loading, fill -> loading to fill }

        activity.scope.launch {
            // The timer runs only while a fill is shown and no load is in progress.
            state.collect { (loading, fill) ->
                updateTimer(startTimer = fill && !loading)
            }
        }
        activity.scope.launch {
            state.collect { (loading, fill) ->
                logger.debug("[AdBannerNoFillTracker] fillFlow changed: loading=$loading, fill=$fill")
            }
        }
        activity.scope.launch {
            // Each new load clears the duration, so a running timer loop stops at its next check.
            loadingFlow.collect { loading ->
                if (loading) timerDuration = null
            }
        }
    }

    private fun updateTimer(startTimer: Boolean) {
        logger.debug("[AdBannerNoFillTracker][updateTimer] startTimer=$startTimer")
        if (startTimer) startTimerIfNeeded() else stopTimer()
    }

    private fun startTimerIfNeeded() {
        logger.debug("[AdBannerNoFillTracker][startTimerIfNeeded]")
        // Does nothing when no-fill events are disabled remotely or a timer is already running.
        if (FlagHelper.isEnabled(remoteConfig.config.runtime.disable_no_fill_events) || timerJob != null) return
        timerJob = scope.launch {
            while (true) {
                // A null duration ends the loop; otherwise the fill flag is cleared after every
                // delay.
                val duration = timerDuration ?: break
                delay(duration)
                fillFlow.value = false
            }
        }
    }

    private fun stopTimer() {
        logger.debug("[AdBannerNoFillTracker][stopTimer]")
        timerJob?.cancel()
        // Clearing the reference lets the next fill start a new timer.
        timerJob = null
    }

    override fun webLoaded() = loaded()

    override fun nativeLoaded() = loaded()

    override fun webError() = failed()

    override fun nativeError() = failed()

    private fun loaded() {
        fillFlow.value = true
    }

    private fun failed() {
        if (!fillFlow.value && noFillSince == null) noFillSince = currentDuration.value
    }

    /**
     * Whole seconds since the slot lost its fill (0 while it has one).
     */
    override fun getElapsedSeconds(): Long = noFillSince?.let { (currentDuration.value - it).inWholeSeconds } ?: 0

    /**
     * An impression: the slot has a fill again.
     */
    override fun reset() {
        noFillSince = null
        fillFlow.value = true
    }

    /**
     * Follows the errors of the shown banner: each loses the fill, is reported, and has the next
     * banner shown at once.
     */
    override suspend fun watch(ad: AdController2, host: AdBannerHost) {
        ad.errorFlow.collect { error ->
            fillFlow.value = false
            failed()
            host.events.emit(BannerFailedEvent(ad, error as ErrorInfo))
            RefreshAction(host).run()
        }
    }

}

interface NoFillTracker {
    fun webLoaded()
    fun webError()
    fun nativeLoaded()
    fun nativeError()
    fun getElapsedSeconds(): Long
    fun reset()
    suspend fun watch(ad: AdController2, host: AdBannerHost)
}
