package pellevan.saykit.internal

import android.content.SharedPreferences
import kotlin.time.Duration
import pellevan.saykit.billing.UserPreferences

/**
 * What SayKit keeps between calls: level tracking state, the track level override and the
 * per-user flags and ids (UserPreferences).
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
        const val USER_PREFERENCES_KEY = "user_preferences"
    }
}
