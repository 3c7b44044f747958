/*
 * Sends a click event with the screen and element as string params.
 */
package pellevan.saykit.internal

object ClickTracker {
    fun trackClick(screen: String?, element: String?) {
        AppServices.analytics.track("click", strParam1 = screen, strParam2 = element)
    }
}
