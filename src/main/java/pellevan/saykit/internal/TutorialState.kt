/*
 * Keeps player progress counters and sends each configured ping event when its condition is met.
 * loadState runs when the object is first used: it reads the enable flag, the saved counters and
 * the names already sent, and splits the configured list into the numbers used by the periodic
 * events. The level completion, level start, session start and ad time hooks update a counter,
 * save it, and pass candidate names to trackEvent. trackEvent drops names that are not in the
 * configured list, sends one-shot names once, and sends periodic names every time they match. When
 * the feature is disabled, those hooks return at once.
 */
package pellevan.saykit.internal

import android.os.Bundle
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.billing.SentEventsStore

/**
 * The ping events: names the config lists in settings.ping_events (tutorial_completed,
 * level_attempt_<n>, level_completed_<n>, level_completed_every_<n>, ad_time_<minutes>...) are
 * sent to Firebase, Facebook and SayKit's events when they happen, once only unless periodic. The
 * counters and the names sent are kept in PlayerPrefs.
 */
object TutorialState {
    /**
     * Names are matched exactly with contains in trackEvent, after spaces are removed, so a
     * candidate name is sent only if it equals one entry.
     */
    private var remoteEvents: List<String> = mutableListOf()
    private var sentEventsState = SentEventsStore()

    /**
     * Numbers taken from the periodic names; loadRemoteEvents appends to these lists and does not
     * replace them.
     */
    private val levelCompletedEvery = mutableListOf<Int>()
    private val sessionDayEvery = mutableListOf<Int>()
    private val adTimeEvery = mutableListOf<Int>()
    private val levelAttemptEvery = mutableListOf<Int>()

    /**
     * Copies of the PlayerPrefs values; each hook changes its field and then writes it back under
     * its key.
     */
    private var attemptCount: Int = 0
    private var adSpentSeconds: Int = 0
    private var startSessionCount: Int = 0
    private var minLevelCount: Int = 0
    var enabled: Boolean = false
        private set

    private const val ATTEMPT_COUNT_KEY = "SAYKIT_US_ATTEMPT_COUNT"
    private const val AD_SPENT_KEY = "SAYKIT_US_AD_SPENT_SECONDS"
    private const val START_SESSION_KEY = "SAYKIT_US_START_SESSION_COUNT"
    const val completedKey = "SAYKIT_US_G_TUTORIAL_FINISH"
    private const val SENT_EVENTS_KEY = "SAYKIT_US_SENT_EVENTS"
    private const val MIN_LEVEL_COUNT_KEY = "SAYKIT_US_MIN_LEVEL_COUNT"

    init {
        loadState()
    }

    fun loadState() {
        // Enabled for any flag value other than 1; when disabled, the method returns before
        // reading storage, so the counters stay zero and the event list keeps its previous
        // contents.
        enabled = RemoteConfigManager.config.runtime.disable_settings_ping_events != 1
        if (!enabled) return

        val storage = PlayerPrefs

        attemptCount = storage.getInt(ATTEMPT_COUNT_KEY)
        adSpentSeconds = storage.getInt(AD_SPENT_KEY)
        startSessionCount = storage.getInt(START_SESSION_KEY)
        minLevelCount = storage.getInt(MIN_LEVEL_COUNT_KEY)
        val sentEventsJson = storage.getString(SENT_EVENTS_KEY, "")
        // Any exception during parsing, such as malformed JSON, resets to an empty store, so every
        // one-shot name can be sent again.
        try {
            sentEventsState = AppServices.gsonLazy.value.fromJson(sentEventsJson, SentEventsStore::class.java)
        } catch(_:Throwable) {
            sentEventsState = SentEventsStore()
        }

        loadRemoteEvents()
        AppServices.logger.debug("UserStateService: SentEvents: " + sentEventsJson)
    }

    private fun loadRemoteEvents() {
        val events = RemoteConfigManager.config.settings.ping_events.replace(" ", "")
        remoteEvents = events.split(',').toMutableList()
        AppServices.logger.debug("UserStateService: remoteEvents:" + events)
        // For example, "level_completed_every_5" splits into level, completed, every, 5 and adds 5
        // to levelCompletedEvery; "session_day_3" adds 3 to sessionDayEvery; "ad_time_10" adds 10
        // to adTimeEvery; a two-token name like "tutorial_completed" is skipped by the size check.
        for (i in 0 until remoteEvents.size) {
            val tokens = remoteEvents[i].split('_')
            if (tokens.size < 3) continue
            if (tokens.size > 3 && tokens[0] == "level" && tokens[1] == "completed" && tokens[2] == "every") {
                levelCompletedEvery.add(tokens[3].toInt())
            }
            if (tokens.size > 3 && tokens[0] == "level" && tokens[1] == "attempt" && tokens[2] == "every") {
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

    /**
     * Public entry for one-shot names, each sent at most once across launches.
     */
    fun track(name: String) = trackEvent(name, false)

    /**
     * With alwaysSend, a name is sent on every matching call and never recorded. Otherwise it is
     * recorded, sent, and the whole set saved as JSON, so it is not sent again after a restart.
     */
    private fun trackEvent(eventName: String, alwaysSend: Boolean) {
        if (!remoteEvents.contains(eventName)) return
        if (alwaysSend) {
            sendEvent(eventName)
            return
        }

        if(!sentEventsState.sentEvents.contains(eventName)) {
            sentEventsState.sentEvents.add(eventName)
            sendEvent(eventName)
            val newJson = AppServices.gsonLazy.value.toJson(sentEventsState)
            PlayerPrefs.setString(SENT_EVENTS_KEY, newJson)
            AppServices.logger.debug("UserStateService: Events JSON: " + newJson)
        }
    }

    private fun sendEvent(eventName: String) {
        AppServices.logger.debug("UserStateService: SendEvent: " + eventName)

        // The same name goes to all three sinks; the Firebase bundle carries only an empty "extra"
        // string.
        val bundle = Bundle()
        bundle.putString("extra", "")
        AppServices.firebaseAnalytics.firebaseAnalytics.logEvent(eventName, bundle)
        FacebookLogger.logEvent(eventName, 0f, null)
        AppServices.analytics.trackEvent(eventName)
    }

    fun onLevelCompleted(level: Int) {
        if (!enabled) return

        // For example, with minLevelCount 3 and level 5, level_completed_3, level_completed_4 and
        // level_completed_5 are tried, and names already sent are skipped; minLevelCount then
        // becomes 5.
        if (minLevelCount <= level) {
            for (i in minLevelCount..level) {
                trackEvent("level_completed_" + i, false)
            }
        }

        minLevelCount = level
        PlayerPrefs.setInt(MIN_LEVEL_COUNT_KEY, minLevelCount)
        // For example, level 10 with 5 in the list sends level_completed_every_5 on that call,
        // since periodic names are always sent.
        for (i in 0 until levelCompletedEvery.size) {
            if (level % levelCompletedEvery[i] == 0) {
                trackEvent("level_completed_every_" + levelCompletedEvery[i], true)
            }
        }
    }

    fun onLevelStarted() {
        if (!enabled) return

        // Counting stops once the value is within 5 of Int.MAX_VALUE, so the increment cannot
        // overflow.
        if (attemptCount > Int.MAX_VALUE - 5) return

        attemptCount += 1
        PlayerPrefs.setInt(ATTEMPT_COUNT_KEY, attemptCount)

        // Each attempt number is its own one-shot name, such as level_attempt_3 on the third
        // start.
        trackEvent("level_attempt_" + attemptCount, false)

        // With 3 in the list, attempts 3, 6 and 9 each send level_attempt_every_3.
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
        PlayerPrefs.setInt(START_SESSION_KEY, startSessionCount)

        trackEvent("session_started_" + startSessionCount, false)

        val appInfo = AppServices.appInfo
        val now = System.currentTimeMillis().milliseconds
        val estimatedStartTime = appInfo.firstInstallTime
        // A zero install time skips all day checks.
        if (estimatedStartTime != Duration.ZERO) {
            // For example, an install 3.5 days ago with days 1, 3 and 7 sends session_day_1 and
            // session_day_3, once each, and session_day_7 only on a later session.
            for (day in sessionDayEvery) {
                if (now - estimatedStartTime >= day.toDuration(DurationUnit.DAYS)) {
                    trackEvent("session_day_" + day, false)
                }
            }
        }
    }

    fun addAdSpentSeconds(seconds: Int) {
        var seconds = seconds
        if (!enabled) return

        // Each call adds between 0 and 40 seconds (120 / 3): an input of 90 becomes 40, and -5
        // becomes 0.
        if (seconds > 120 / 3) seconds = 120 / 3
        if (seconds < 0) seconds = 0

        // The update is skipped when adding would bring the total within 5 of Int.MAX_VALUE.
        if (adSpentSeconds > Int.MAX_VALUE - seconds - 5) return

        adSpentSeconds += seconds
        PlayerPrefs.setInt(AD_SPENT_KEY, adSpentSeconds)

        // Thresholds are in minutes: with 5 in the list, ad_time_5 is sent once, when the total
        // first reaches 300 seconds.
        for (i in 0 until adTimeEvery.size) {
            if (adSpentSeconds >= adTimeEvery[i] * 60) {
                trackEvent("ad_time_" + adTimeEvery[i], false)
            }
        }
    }
}
