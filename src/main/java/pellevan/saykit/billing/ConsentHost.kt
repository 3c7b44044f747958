package pellevan.saykit.billing

/**
 * Where Google's consent form is loaded: activity gives the app's context.
 */
interface ConsentHost {
    val activity: ContextHolder
}
