/*
 * Records that an ad was clicked and when, taking the time either directly or from a clock's
 * current value.
 */
package pellevan.saykit.billing

import kotlin.time.Duration
import pellevan.shared.platform.CurrentDuration

data class ClickEvent(
    val ad: Ad,
    val at: Duration
) : AdEvent2 {
    constructor(ad: Ad, clock: CurrentDuration) : this(ad, clock.value)

    override fun toString(): String = "Clicked(ad=$ad, at=$at)"
}
