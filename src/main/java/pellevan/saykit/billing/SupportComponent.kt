package pellevan.saykit.billing

/**
 * The services of the support page (SupportServices).
 */
interface SupportComponent
