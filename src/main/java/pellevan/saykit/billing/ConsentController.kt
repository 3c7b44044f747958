package pellevan.saykit.billing

/**
 * A consent UI that init's consent step shows: Google's form (GoogleConsentController) or the
 * Unity-style popup (UnityConsentController).
 */
interface ConsentController
