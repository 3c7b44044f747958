package pellevan.saykit.internal

import pellevan.saykit.billing.AttributionData

/**
 * The attribution of this install, as the attribution SDK (Adjust) last reported it; null until it
 * answers.
 */
object AttributionManagerHolder {
    @Volatile
    private var data: AttributionData? = null

    fun attributionData(): AttributionData? = data

    fun onAttributionChanged(campaign: String?, creative: String?) {
        data = AttributionData(campaign, creative)
    }
}
