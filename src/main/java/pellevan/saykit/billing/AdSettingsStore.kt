package pellevan.saykit.billing

import android.content.Context
import pellevan.saykit.internal.AdType
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.FlagHelper

/**
 * What the ad module keeps between sessions: counts of loads and impressions (in all and in this
 * session), the number of sessions, and whether an interstitial was ever shown.
 */
class AdSettingsStore(context: Context) {
    private val preferences = context.getSharedPreferences("saykit_ads", Context.MODE_PRIVATE)
    private val sessionCounts = HashMap<String, Int>()

    inner class Flag(private val key: String) {
        var value: Boolean
            get() = preferences.getBoolean(key, false)
            set(value) = preferences.edit().putBoolean(key, value).apply()
    }

    val firstShownFlag = Flag("first_shown")

    /**
     * This session's number, counting from 1; a session is a start of the app's process.
     */
    val sessionCount: Int = preferences.getInt(SESSIONS, 0) + 1

    init {
        preferences.edit().putInt(SESSIONS, sessionCount).apply()
    }

    /**
     * The mediation SDKs run their test suites (runtime.debug_mediation).
     */
    val isTestSuite: Boolean
        get() = FlagHelper.isEnabled(RemoteConfigManager.config.runtime.debug_mediation)

    /**
     * The level the game is at, as it last tracked a level start.
     */
    val level: Int
        get() = AppServices.storage.level

    fun onLoaded(type: AdType) = count("${type.key}_loads")

    fun onShown(type: AdType) {
        count("${type.key}_imps")
        count("fullscreen_imps")
    }

    /**
     * The counts events report for this ad type.
     */
    fun counters(type: AdType): Map<String, Int> = listOf("${type.key}_loads", "${type.key}_imps", "fullscreen_imps")
        .flatMap { key -> listOf(key to preferences.getInt(key, 0), "session_$key" to (sessionCounts[key] ?: 0)) }
        .toMap()

    private fun count(key: String) = synchronized(sessionCounts) {
        sessionCounts[key] = (sessionCounts[key] ?: 0) + 1
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply()
    }

    private companion object {
        const val SESSIONS = "sessions"
    }
}
