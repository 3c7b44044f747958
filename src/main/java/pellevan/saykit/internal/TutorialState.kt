package pellevan.saykit.billing

import android.os.Bundle
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal object UserStateService {
    private var remoteEvents: List<String> = mutableListOf()
    private var sentEventsState = SentEventsStore()

    private val levelCompletedEvery = mutableListOf<Int>()
    private val sessionDayEvery = mutableListOf<Int>()
    private val adTimeEvery = mutableListOf<Int>()
    private val levelAttemptEvery = mutableListOf<Int>()

    private var attemptCount: Int = 0
    private var adSpentSeconds: Int = 0
    private var startSessionCount: Int = 0
    private var minLevelCount: Int = 0
    private var enabled: Boolean = false

    private const val ATTEMPT_COUNT_KEY = "SAYKIT_US_ATTEMPT_COUNT"
    private const val AD_SPENT_KEY = "SAYKIT_US_AD_SPENT_SECONDS"
    private const val START_SESSION_KEY = "SAYKIT_US_START_SESSION_COUNT"
    private const val TUTORIAL_FINISH_KEY = "SAYKIT_US_G_TUTORIAL_FINISH"
    private const val SENT_EVENTS_KEY = "SAYKIT_US_SENT_EVENTS"
    private const val MIN_LEVEL_COUNT_KEY = "SAYKIT_US_MIN_LEVEL_COUNT"

    init {
        loadState()
    }

    fun loadState() {
        // Any value other than 1 enables tracking. When disabled, no counters are loaded and every
        // handler returns at once.
        enabled = SettingsProvider.get().runtime.disable_settings_ping_events != 1
        if (!enabled) return

        val storage = AttributionRetryCounter.getStorage()

        attemptCount = storage.getInt(ATTEMPT_COUNT_KEY)
        adSpentSeconds = storage.getInt(AD_SPENT_KEY)
        startSessionCount = storage.getInt(START_SESSION_KEY)
        minLevelCount = storage.getInt(MIN_LEVEL_COUNT_KEY)
        val sentEventsJson = storage.getString(SENT_EVENTS_KEY, "")
        try {
            sentEventsState = json.fromJson(sentEventsJson)
        } catch(_:Throwable) {
            sentEventsState = SentEventsStore()
        }

        loadRemoteEvents()
        logDebug("UserStateService: SentEvents: " + sentEventsJson)
    }

    private fun loadRemoteEvents() {
        // Spaces are removed before splitting on commas. An empty setting leaves a single empty
        // name, which matches no event.
        val events = SettingsProvider.get().settings.ping_events.replace(" ", "")
        remoteEvents = events.split(',').toMutableList()
        logDebug("UserStateService: remoteEvents:" + events)
        for (i in 0 until remoteEvents.size) {
            val tokens = remoteEvents[i].split('_')
            // Names with fewer than three parts are not periodic rules but stay in remoteEvents
            // and can still be sent by exact name.
            if (tokens.size < 3) continue
            if (tokens[0] == "level" && tokens[1] == "completed" && tokens[2] == "every") {
                levelCompletedEvery.add(tokens[3].toInt())
            }
            if (tokens[0] == "level" && tokens[1] == "attempt" && tokens[2] == "every") {
                levelAttemptEvery.add(tokens[3].toInt())
            }
            if (tokens[0] == "session" && tokens[1] == "day") {
                sessionDayEvery.add(tokens[2].toInt())
            }
            if (tokens[0] == "ad" && tokens[1] == "time") {
                adTimeEvery.add(tokens[2].toInt())
            }
        }
    }

    private fun trackEvent(eventName: String, alwaysSend: Boolean) {
        // Only names listed in remoteEvents are sent. alwaysSend skips the once-only check used
        // for periodic events.
        if (!remoteEvents.contains(eventName)) return
        if (alwaysSend) {
            sendEvent(eventName)
            return
        }

        // The name is recorded and persisted after sending, so each one-time event fires at most
        // once across launches.
        if(!sentEventsState.sentEvents.contains(eventName)) {
            sentEventsState.sentEvents.add(eventName)
            sendEvent(eventName)
            val newJson = json.toJson(sentEventsState)
            AttributionRetryCounter.getStorage().putString(SENT_EVENTS_KEY, newJson)
            logDebug("UserStateService: Events JSON: " + newJson)
        }
    }

    private fun sendEvent(eventName: String) {
        logDebug("UserStateService: SendEvent: " + eventName)

        val bundle = Bundle()
        bundle.putString("extra", "")
        Services.getFirebaseWrapper().logEvent(eventName, bundle)
        Analytics.logEvent(eventName)
        EventTracker.trackEvent(eventName)
    }

    fun onLevelCompleted(level: Int) {
        if (!enabled) return

        // Every level from minLevelCount up to level is reported, so skipped levels still fire.
        // For example, minLevelCount 3 and level 6 sends 3, 4, 5 and 6, and already sent names are
        // dropped.
        if (minLevelCount <= level) {
            for (i in minLevelCount..level) {
                trackEvent("level_completed_" + i, false)
            }
        }

        // This is stored even when level is lower, which lowers the starting point for the next
        // call.
        minLevelCount = level
        AttributionRetryCounter.getStorage().putInt(MIN_LEVEL_COUNT_KEY, minLevelCount)
        for (i in 0 until levelCompletedEvery.size) {
            if (level % levelCompletedEvery[i] == 0) {
                trackEvent("level_completed_every_" + levelCompletedEvery[i], true)
            }
        }
    }

    fun onLevelAttempt() {
        if (!enabled) return

        // Counting stops near Int.MAX_VALUE so the increment cannot overflow.
        if (attemptCount > Int.MAX_VALUE - 5) return

        attemptCount += 1
        AttributionRetryCounter.getStorage().putInt(ATTEMPT_COUNT_KEY, attemptCount)

        trackEvent("level_attempt_" + attemptCount, false)

        for (i in 0 until levelAttemptEvery.size) {
            if (attemptCount % levelAttemptEvery[i] == 0) {
                trackEvent("level_attempt_every_" + levelAttemptEvery[i], true)
            }
        }
    }

    fun onSessionStarted() {
        if (!enabled) return

        if (startSessionCount > Int.MAX_VALUE - 5) return

        startSessionCount += 1
        AttributionRetryCounter.getStorage().putInt(START_SESSION_KEY, startSessionCount)

        trackEvent("session_started_" + startSessionCount, false)

        val koId = Services.getSettings()
        val koCurrent = Services.getCurrentDuration()
        val estimatedStartTime = koId.elapsed()
        // A zero elapsed value skips all day checks.
        if (estimatedStartTime != Duration.ZERO) {
            for (day in sessionDayEvery) {
                // session_day_N fires once, on the first session at least N days after the
                // estimated start.
                if (koCurrent.value - estimatedStartTime >= day.toDuration(DurationUnit.DAYS)) {
                    trackEvent("session_day_" + day, false)
                }
            }
        }
    }

    fun addAdSpentSeconds(seconds: Int) {
        var seconds = seconds
        if (!enabled) return

        // Each call adds at most 40 seconds (120 / 3), and negative input adds nothing.
        if (seconds > 120 / 3) seconds = 120 / 3
        if (seconds < 0) seconds = 0

        // Checking before adding keeps adSpentSeconds from overflowing.
        if (adSpentSeconds > Int.MAX_VALUE - seconds - 5) return

        adSpentSeconds += seconds
        AttributionRetryCounter.getStorage().putInt(AD_SPENT_KEY, adSpentSeconds)

        for (i in 0 until adTimeEvery.size) {
            // Rule values are minutes. ad_time_5 fires once when the total reaches 300 seconds.
            if (adSpentSeconds >= adTimeEvery[i] * 60) {
                trackEvent("ad_time_" + adTimeEvery[i], false)
            }
        }
    }
}
