package pellevan.saykit.billing

/**
 * Google's consent status, as GoogleConsentController reads it from the consent information.
 */
sealed interface ConsentStatus

data object RequiredStatus : ConsentStatus

data object NotRequiredStatus : ConsentStatus

data object ObtainedStatus : ConsentStatus

data object UnknownStatus : ConsentStatus
