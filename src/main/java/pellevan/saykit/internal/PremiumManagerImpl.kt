package pellevan.saykit.internal

import kotlinx.coroutines.flow.StateFlow

class PremiumManagerImpl {
    val premiums: StateFlow<Boolean> get() = TODO("purchases")

    suspend fun enablePremium(offerwall: Boolean): Unit = TODO("purchases")

    suspend fun disablePremium(offerwall: Boolean): Unit = TODO("purchases")
}
