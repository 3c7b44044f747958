package pellevan.saykit.internal

import android.content.SharedPreferences
import kotlin.time.Duration

/**
 * What SayKit keeps between calls: level tracking state and the track level override.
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

    val launchCount: Int get() = TODO("analytics")
    var level: Int
        get() = preferences.getInt(LEVEL_KEY, 0)
        set(value) = preferences.edit().putInt(LEVEL_KEY, value).apply()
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
        const val LEVEL_KEY = "level"
    }
}
