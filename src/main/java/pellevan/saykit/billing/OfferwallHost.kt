package pellevan.saykit.billing

/**
 * An activity that shows the offerwall; time spent in it counts as playing time.
 */
interface OfferwallHost
