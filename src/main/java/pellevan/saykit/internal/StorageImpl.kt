package pellevan.saykit.internal

import android.content.SharedPreferences
import kotlin.time.Duration
import pellevan.saykit.billing.UserPreferences

/**
 * What SayKit keeps between calls: level tracking state, the launch count, the track level
 * override, the language override, the player's consent and the per-user flags and ids
 * (UserPreferences).
 */
class StorageImpl(private val preferences: SharedPreferences) {
    /**
     * The analytics log level the game set through SayKit.Debug.overrideTrackLevel; null when none
     * was set.
     */
    val trackLevelOverride: Int?
        get() = if (preferences.contains(TRACK_LEVEL_KEY)) preferences.getInt(TRACK_LEVEL_KEY, 0) else null

    fun overrideTrackLevel(level: Int) {
        preferences.edit().putInt(TRACK_LEVEL_KEY, level).apply()
    }

    /**
     * The app's version code at the last start, as the localizations saw it.
     */
    var lastLaunchVersion: Int
        get() = preferences.getInt(LAST_LAUNCH_VERSION_KEY, 0)
        set(value) = preferences.edit().putInt(LAST_LAUNCH_VERSION_KEY, value).apply()

    /**
     * The tag of the language the game overrode the device's with; null when none.
     */
    var overriddenLanguage: String?
        get() = preferences.getString(LANGUAGE_KEY, null)
        set(value) = preferences.edit().putString(LANGUAGE_KEY, value).apply()

    /**
     * Whether the player gave consent, as kept across starts; ConsentState holds it while SayKit runs.
     */
    var consentGiven: Boolean
        get() = preferences.getBoolean(CONSENT_KEY, false)
        set(value) = preferences.edit().putBoolean(CONSENT_KEY, value).apply()

    /**
     * The time of the player's last consent in whole seconds, as kept in PlayerPrefs
     * (SAYKIT_GDPR_TIMESTAMP); 0 when none is kept.
     */
    @JvmField
    var gdprTimestamp: Int = PlayerPrefs.getInt(GDPR_TIMESTAMP_KEY)

    /**
     * As saved last (saveUserPreferences); change it on SayKit's logic context.
     */
    val userPreferences: UserPreferences by lazy {
        preferences.getString(USER_PREFERENCES_KEY, null)
            ?.let { AppServices.gsonLazy.value.fromJson(it, UserPreferences::class.java) }
            ?: UserPreferences()
    }

    fun saveUserPreferences() {
        preferences.edit().putString(USER_PREFERENCES_KEY, AppServices.gsonLazy.value.toJson(userPreferences)).apply()
    }

    /**
     * How many times the app has started, this start included (init counts each start once).
     */
    val launchCount: Int
        get() = preferences.getInt(LAUNCH_COUNT_KEY, 0)

    fun countLaunch() {
        preferences.edit().putInt(LAUNCH_COUNT_KEY, launchCount + 1).apply()
    }

    /**
     * The level of the last level start, kept across restarts.
     */
    var level: Int
        get() = preferences.getInt(LEVEL_KEY, 0)
        set(value) = preferences.edit().putInt(LEVEL_KEY, value).apply()

    // The start times are playing-timer values, which count from this process's start, so they
    // are kept in memory only.
    var levelStartTime: Duration = Duration.ZERO
    var levelStageNumber: Int = 0
    var levelStageStartTime: Duration = Duration.ZERO
    var levelExtraTag: String? = null
    var levelExtraStartTime: Duration = Duration.ZERO

    private companion object {
        const val TRACK_LEVEL_KEY = "track_level_override"
        const val LAUNCH_COUNT_KEY = "launch_count"
        const val LEVEL_KEY = "level"
        const val USER_PREFERENCES_KEY = "user_preferences"
        const val LAST_LAUNCH_VERSION_KEY = "last_launch_version"
        const val LANGUAGE_KEY = "overridden_language"
        const val CONSENT_KEY = "consent_given"
        const val GDPR_TIMESTAMP_KEY = "SAYKIT_GDPR_TIMESTAMP"
    }
}
