package pellevan.saykit.internal

import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The user's premium state, kept across restarts: premium is on while the game or the offerwall
 * has enabled it. The game's enable/disable sets its own switch; with the offerwall flag they set
 * the offerwall's, so disabling one leaves the other in force. Ads read premiums (no banner,
 * interstitials or in-play ads while it is on).
 */
class PremiumManagerImpl(private val preferences: SharedPreferences) {
    private val state = MutableStateFlow(isEnabled(GAME_KEY) || isEnabled(OFFERWALL_KEY))

    val premiums: StateFlow<Boolean> = state.asStateFlow()

    suspend fun enablePremium(offerwall: Boolean) {
        set(offerwall, true)
    }

    suspend fun disablePremium(offerwall: Boolean) {
        set(offerwall, false)
    }

    private fun set(offerwall: Boolean, enabled: Boolean) {
        preferences.edit().putBoolean(if (offerwall) OFFERWALL_KEY else GAME_KEY, enabled).apply()
        state.value = isEnabled(GAME_KEY) || isEnabled(OFFERWALL_KEY)
    }

    private fun isEnabled(key: String) = preferences.getBoolean(key, false)

    private companion object {
        const val GAME_KEY = "premium"
        const val OFFERWALL_KEY = "premium_offerwall"
    }
}
