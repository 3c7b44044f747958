package pellevan.saykit.billing

/**
 * Reports the device's thermal state and power-save mode to analytics.
 */
interface PowerTracker
