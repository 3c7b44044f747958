package pellevan.saykit.billing

/**
 * The ads_settings section.
 */
class AdsSettings
