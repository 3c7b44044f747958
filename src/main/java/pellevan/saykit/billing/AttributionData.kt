package pellevan.saykit.billing

/**
 * The campaign and creative the attribution SDK reports for this install.
 */
data class AttributionData(val campaign: String?, val creative: String?)
