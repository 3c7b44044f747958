package pellevan.saykit.billing

import kotlin.time.Duration

data class ClickEvent(
    val ad: Ad,
    val at: Duration
) : RewardedEvent {
    /**
     * Logs under the label "Clicked". The value of at is a Duration.
     */
    override fun toString(): String = "Clicked(ad=$ad, at=$at)"
}
