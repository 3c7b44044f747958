package pellevan.saykit.billing

import android.content.Context
import kotlin.time.Duration
import pellevan.saykit.internal.AdType

/**
 * When each fullscreen ad type was last shown, and at which level (in this session and in any).
 */
class AdsHistory(private val services: ActivityComponent) {
    private val lastDisplay = HashMap<AdType, Duration>()
    private val lastLevels = HashMap<Pair<AdType, SessionScope>, Int>()
    private val preferences = services.context.getSharedPreferences("saykit_ads", Context.MODE_PRIVATE)

    fun save(type: AdType, info: AdInfo) = synchronized(this) {
        services.logger.debug("[AdsHistory][save] type=$type, adUnitId=${info.ad.adUnitId}")
        lastDisplay[type] = services.currentDuration.value
        val level = services.adSettings.level
        lastLevels[type to SessionScope.Session] = level
        preferences.edit().putInt("${type.key}_last_level", level).apply()
    }

    /**
     * The AppServices.currentDuration of the last show of the type in this session, or null.
     */
    fun lastDisplayDuration(type: AdType): Duration? = synchronized(this) { lastDisplay[type] }

    fun lastLevel(type: AdType, scope: SessionScope): Int? = synchronized(this) {
        when (scope) {
            SessionScope.Session -> lastLevels[type to scope]
            SessionScope.Global -> preferences.getInt("${type.key}_last_level", -1).takeIf { it >= 0 }
        }
    }
}
