package pellevan.saykit.billing

/**
 * Measures how long the game's activity is in the foreground.
 */
interface SessionDurationTracker
