package pellevan.saykit.billing

object AdRevenueCalculator {
    /**
     * The revenue of one impression of the ad, in USD.
     */
    @JvmStatic
    fun revenue(ad: Ad): Double = ad.cachedRevenue ?: ad.revenue
}
