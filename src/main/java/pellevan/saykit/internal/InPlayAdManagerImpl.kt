package pellevan.saykit.internal

class InPlayAdManagerImpl {
    interface Dependencies {
        val inPlayAd: InPlayAdState
        val premiumManager: PremiumManagerImpl
    }

    val dependencies: Dependencies get() = TODO("ads")
}
