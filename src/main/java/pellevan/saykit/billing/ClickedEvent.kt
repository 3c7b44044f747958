/*
 * An ad event for a click on the wrapped ad, printed as Clicked.
 */
package pellevan.saykit.billing

data class ClickedEvent(val ad: MaxAdWrapper) : AdEvent {

    override fun toString(): String = "Clicked(ad=$ad)"
}
