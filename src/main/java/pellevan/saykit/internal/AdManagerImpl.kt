package pellevan.saykit.internal

/**
 * Ads through mediation: banner, interstitial, rewarded and in-play.
 */
class AdManagerImpl {
    interface Dependencies {
        val inPlayAdManager: InPlayAdManagerImpl
        val fullscreenAdManager: FullscreenAdManagerImpl
        val bannerManager: BannerManagerImpl
    }

    val dependencies: Dependencies get() = TODO("ads")

    fun isInitialized(method: String): Boolean = TODO("ads")

    suspend fun showBanner(): Unit = TODO("ads")

    suspend fun hideBanner(): Unit = TODO("ads")

    suspend fun showMediationDebugger(): Unit = TODO("ads")

    suspend fun trackInterstitialOffer(place: String?, extra: String?): Unit = TODO("ads")

    suspend fun trackRewardedOffer(place: String?, extra: String?, limitEnabled: Boolean): Unit = TODO("ads")
}
