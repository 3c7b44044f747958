package pellevan.saykit.internal

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class PremiumManagerImpl {
    private val premium = MutableStateFlow(false)

    /**
     * Whether the player has premium (no ads); enablePremium and disablePremium set it.
     */
    val premiums: StateFlow<Boolean> get() = premium

    suspend fun enablePremium(offerwall: Boolean): Unit = TODO("purchases")

    suspend fun disablePremium(offerwall: Boolean): Unit = TODO("purchases")
}
