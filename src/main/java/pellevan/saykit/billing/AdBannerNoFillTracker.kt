package pellevan.saykit.billing

import kotlin.time.Duration

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class AdBannerNoFillTracker(
    activity: ActivityComponent,
) : NoFillTracker,
    TrackerDependencies by activity {

    private val loadingFlow = MutableStateFlow(false)
    private val fillFlow = MutableStateFlow(false)
    private var timerJob: Job? = null
    private var timerDuration: Duration? = null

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
        if (remoteConfig.config.runtime.disable_no_fill_events == true || timerJob != null) return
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

}
