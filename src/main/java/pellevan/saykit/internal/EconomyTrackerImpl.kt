/*
 * Sends all four currency events through one helper, so they differ only in the event name.
 */
package pellevan.saykit.internal

import pellevan.saykit.billing.Analytics

/**
 * Hard (premium) and soft currency flows: the amount, the total after it, where and why.
 */
class EconomyTrackerImpl(private val analytics: Analytics) {
    fun trackHardIncome(amount: Long, total: Long, place: String?, extra: String?) = track("hard_income", amount, total, place, extra)

    fun trackHardOutcome(amount: Long, total: Long, place: String?, extra: String?) = track("hard_outcome", amount, total, place, extra)

    fun trackSoftIncome(amount: Long, total: Long, place: String?, extra: String?) = track("soft_income", amount, total, place, extra)

    fun trackSoftOutcome(amount: Long, total: Long, place: String?, extra: String?) = track("soft_outcome", amount, total, place, extra)

    /**
     * The amount goes to param1 and the total after it to param2, with place and extra as the
     * string params; spending 30 of 100 gems gives 30 and 70.
     */
    private fun track(name: String, amount: Long, total: Long, place: String?, extra: String?) {
        analytics.trackEvent(name, param1 = amount, param2 = total, strParam1 = place, strParam2 = extra)
    }
}
