package pellevan.saykit.internal

import android.content.SharedPreferences
import kotlin.time.Duration

/**
 * What SayKit keeps between calls: level tracking state, the track level override, the language
 * override and the player's consent.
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

    val launchCount: Int get() = TODO("analytics")
    var level: Int
        get() = TODO("analytics")
        set(value) = TODO("analytics")
    var levelStartTime: Duration
        get() = TODO("analytics")
        set(value) = TODO("analytics")
    var levelStageNumber: Int
        get() = TODO("analytics")
        set(value) = TODO("analytics")
    var levelStageStartTime: Duration
        get() = TODO("analytics")
        set(value) = TODO("analytics")
    var levelExtraTag: String?
        get() = TODO("analytics")
        set(value) = TODO("analytics")
    var levelExtraStartTime: Duration
        get() = TODO("analytics")
        set(value) = TODO("analytics")

    private companion object {
        const val TRACK_LEVEL_KEY = "track_level_override"
        const val LAST_LAUNCH_VERSION_KEY = "last_launch_version"
        const val LANGUAGE_KEY = "overridden_language"
        const val CONSENT_KEY = "consent_given"
        const val GDPR_TIMESTAMP_KEY = "SAYKIT_GDPR_TIMESTAMP"
    }
}
