package pellevan.saykit.billing

/**
 * The attribution SDK (Adjust) as SayKit starts it.
 */
interface AdjustGateway
